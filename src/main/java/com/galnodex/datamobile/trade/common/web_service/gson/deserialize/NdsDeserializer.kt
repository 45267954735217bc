/*
 * Maps a JSON number onto DMEnums.NDS, where only 0, 10, 18 and 20 have entries of their own.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import java.lang.reflect.Type

class NdsDeserializer : JsonDeserializer<DMEnums.NDS> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): DMEnums.NDS {
        // A missing or JSON null value and any unlisted number, such as 12, all end as VALUE_NO.
        if (element == null || element.isJsonNull) return DMEnums.NDS.VALUE_NO

        return when (element.asInt) {
            0 -> DMEnums.NDS.VALUE_0
            10 -> DMEnums.NDS.VALUE_10
            18 -> DMEnums.NDS.VALUE_18
            20 -> DMEnums.NDS.VALUE_20
            else -> DMEnums.NDS.VALUE_NO
        }
    }
}
