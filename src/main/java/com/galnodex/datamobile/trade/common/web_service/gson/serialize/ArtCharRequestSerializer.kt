/*
 * Writes an ArtCharRequestBody as a JSON object holding only the fields that are set. An empty
 * deviceSn and any ID equal to -1 are left out, and a null body gives an empty object.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.ArtCharRequestBody
import java.lang.reflect.Type

class ArtCharRequestSerializer : JsonSerializer<ArtCharRequestBody> {

    override fun serialize(
        src: ArtCharRequestBody?,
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
        // For example, userId 5, artCharId -1, shopId 3 and an empty deviceSn give
        // {"User_ID":5,"Shop_ID":3}.
        if (src.userId != -1) {
            result.addProperty("User_ID", src.userId)
        }
        if (src.artCharId != -1) {
            result.addProperty("ArtChar_ID", src.artCharId)
        }
        if (src.shopId != -1) {
            result.addProperty("Shop_ID", src.shopId)
        }
        return result
    }

}
