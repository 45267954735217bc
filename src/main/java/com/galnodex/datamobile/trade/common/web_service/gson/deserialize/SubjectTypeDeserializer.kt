/*
 * Reads a numeric subject type from server JSON, where 0 is ART and every other number is SERVICE.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import java.lang.reflect.Type

class SubjectTypeDeserializer : JsonDeserializer<DMEnums.SubjectType> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): DMEnums.SubjectType {
        // A missing or JSON null value also gives ART, so the result cannot tell it apart from an
        // explicit 0.
        if (element == null || element.isJsonNull) return DMEnums.SubjectType.ART

        return when (element.asInt) {
            0 -> DMEnums.SubjectType.ART
            else -> DMEnums.SubjectType.SERVICE
        }
    }
}
