/*
 * Writes a GPSStackRequestBody as a JSON object carrying the device serial, latitude, longitude,
 * user and four document IDs. Each value is added only when it passes its own test. A null body
 * gives an empty object.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.GPSStackRequestBody
import java.lang.reflect.Type

class GPSStackBodyRequestSerializer : JsonSerializer<GPSStackRequestBody> {

    override fun serialize(
        src: GPSStackRequestBody?,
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
        // Null coordinates are left out rather than written as JSON null.
        if (src.latitude != null) {
            result.addProperty("Latitude", src.latitude)
        }
        if (src.longitude != null) {
            result.addProperty("Longitude", src.longitude)
        }
        if (src.userId != -1) {
            result.addProperty("User_ID", src.userId)
        }
        // Each document ID is omitted only when it equals -967. A null ID passes the test, and
        // addProperty with a null Number writes JSON null, so the output then contains
        // "Delivery_ID":null. The same holds for the three IDs below.
        if (src.deliveryID == null || src.deliveryID != -967) {
            result.addProperty("Delivery_ID", src.deliveryID)
        }
        if (src.deliveryRefundID == null || src.deliveryRefundID != -967) {
            result.addProperty("DeliveryRefund_ID", src.deliveryRefundID)
        }
        if (src.orderID == null || src.orderID != -967) {
            result.addProperty("Order_ID", src.orderID)
        }
        if (src.orderRefundID == null || src.orderRefundID != -967) {
            result.addProperty("OrderRefund_ID", src.orderRefundID)
        }
        return result
    }

}
