/*
 * Writes a CommonRequestBody as a JSON object with DeviceSN and User_ID. An empty deviceSn and a
 * userId of -1 are left out, and a null body gives an empty object.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import java.lang.reflect.Type

class CommonRequestSerializer : JsonSerializer<CommonRequestBody> {

    override fun serialize(
        src: CommonRequestBody?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val result = JsonObject()
        if (src == null) {
            return result
        }
        if (src.deviceSn.isNotEmpty()) {
            result.addProperty("DeviceSN", src.deviceSn)
        }
        // For example, userId -1 with deviceSn "A1" yields {"DeviceSN":"A1"}.
        if (src.userId != -1) {
            result.addProperty("User_ID", src.userId)
        }
        return result
    }

}
