/*
 * Writes a complex order detail request as flat JSON and leaves out each field still at its
 * not-set marker, so the server gets only values that were filled in. The device serial is dropped
 * when empty, the user id when -1, the timestamp when null, and the id fields and the quantity
 * when -967.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.OrderComplexDetailRequestBody

import java.lang.reflect.Type

class OrderComplexityRequestBodySerializer : JsonSerializer<OrderComplexDetailRequestBody> {
    override fun serialize(
        src: OrderComplexDetailRequestBody?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        val jsonObject = JsonObject()
        if (src == null) return jsonObject

        // -967 marks a field that was not set; null values are still written
        fun omitIntIfEmpty(fieldName: String, value: Int?) {
            // Example: a parentID of -967 adds nothing, 0 adds Parent_ID 0, and null adds
            // Parent_ID as JSON null.
            if (value != -967) {
                jsonObject.addProperty(fieldName, value)
            }
        }

        if (src.deviceSn.isNotEmpty()) {
            jsonObject.addProperty("DeviceSN", src.deviceSn)
        }

        if (src.userId != -1) {
            jsonObject.addProperty("User_ID", src.userId)
        }

        if (src.syncStack_Timestamp != null) {
            jsonObject.addProperty(
                "SyncStack_Timestamp",
                src.syncStack_Timestamp
            )
        }

        omitIntIfEmpty("OrderComplexDetail_ID", src.orderComplexDetailServerID)

        // The quantity is compared with the float -967.0f, so only that exact value is skipped;
        // any other value, including other negative numbers, is written.
        if (src.qty != -967.0f) {
            jsonObject.addProperty("Qty", src.qty)
        }

        omitIntIfEmpty("ArtChar_ID", src.complexArtCharID)

        omitIntIfEmpty("Parent_ID", src.parentID)

        return jsonObject
    }
}
