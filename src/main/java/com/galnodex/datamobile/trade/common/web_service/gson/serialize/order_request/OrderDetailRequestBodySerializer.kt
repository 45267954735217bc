/*
 * Serialises an order detail request as flat JSON using the same skip-if-unset scheme. An empty
 * device serial is dropped, each id, quantity or price equal to -967 is left out, and every other
 * value is written under its server key.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.OrderDetailRequestBody

import java.lang.reflect.Type

class OrderDetailRequestBodySerializer : JsonSerializer<OrderDetailRequestBody> {
    override fun serialize(
        src: OrderDetailRequestBody?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        val jsonObject = JsonObject()
        if (src == null) return jsonObject

        // -967 marks a field that was not set; null values are still written
        fun omitIntIfEmpty(fieldName: String, value: Int?) {
            if (value != -967) {
                jsonObject.addProperty(fieldName, value)
            }
        }

        if (src.deviceSn.isNotEmpty()) {
            jsonObject.addProperty("DeviceSN", src.deviceSn)
        }

        omitIntIfEmpty("Order_ID", src.orderID)

        omitIntIfEmpty("OrderDetail_ID", src.orderDetailID)

        // The double -967.0 marks an unset quantity; 0.0 counts as a real value and is sent, so a
        // qty of 0.0 still writes Qty 0.0.
        if (src.qty != -967.0) {
            jsonObject.addProperty("Qty", src.qty)
        }

        if (src.price != -967.0) {
            jsonObject.addProperty("Price", src.price)
        }

        // ID and OrderDetail_ID come from two separate fields, and each is skipped on its own
        // marker.
        omitIntIfEmpty("ID", src.orderDetailServerID)

        omitIntIfEmpty("ArtChar_ID", src.artCharID)

        return jsonObject
    }
}
