/*
 * Builds the JSON for adding one order line: device serial, order id and sync timestamp at the top
 * level, with the line's server id, quantity, price and item characteristic id nested under
 * OrderDetails.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.AddOrderDetailRequestBody

import java.lang.reflect.Type

class AddOrderDetailRequestBodySerializer : JsonSerializer<AddOrderDetailRequestBody> {
    override fun serialize(
        src: AddOrderDetailRequestBody?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        val jsonObject = JsonObject()
        if (src == null) return jsonObject

        jsonObject.addProperty("DeviceSN", src.deviceSn)
        jsonObject.addProperty("Order_ID", src.orderId)
        jsonObject.addProperty("SyncStack_Timestamp", src.syncStack_Timestamp)

        // Nothing here is filtered or null-checked; the detail and its artChar are read directly,
        // and every value is written as it stands.
        val body = JsonObject()

        body.addProperty("ID", src.orderDetail.serverID)
        body.addProperty("Qty", src.orderDetail.qty)
        body.addProperty("Price", src.orderDetail.price)
        body.addProperty("ArtChar_ID", src.orderDetail.artChar.serverID)

        // OrderDetails holds one object, not an array, built from the single orderDetail carried
        // by the request.
        jsonObject.add("OrderDetails", body)

        return jsonObject
    }
}
