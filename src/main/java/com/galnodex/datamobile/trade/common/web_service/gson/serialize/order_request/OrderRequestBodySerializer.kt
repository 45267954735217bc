/*
 * Serialises an order header. The device serial and user id sit at the top level and are dropped
 * when empty or -1, and the order's fields go into a nested Order object. The shop id comes from
 * the global Settings.CURRENT_SHOP, not from the request, so the output depends on which shop is
 * current when this runs.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.OrderRequestBody

import java.lang.reflect.Type

class OrderRequestBodySerializer : JsonSerializer<OrderRequestBody> {
    override fun serialize(
        src: OrderRequestBody?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        val jsonObject = JsonObject()
        if (src == null) return jsonObject

        if (src.deviceSn.isNotEmpty())
            jsonObject.addProperty("DeviceSN", src.deviceSn)

        if (src.userId != -1)
            jsonObject.addProperty("User_ID", src.userId)

        val body = JsonObject()

        // With no current shop, the id falls back to 0, so Shop_ID is always present.
        body.addProperty("Shop_ID", Settings.CURRENT_SHOP?.serverID ?: 0)
        // A null order still writes every key below as JSON null, because each safe call ends in
        // null.
        body.addProperty("Address", src.order?.address)
        body.addProperty("Date", src.order?.date)
        body.addProperty("FiscalTags", src.order?.fiscalTagsJson)
        body.addProperty("Order_ID", src.order?.serverID)
        body.addProperty("PayStatus_ID", src.order?.payStatus?.serverID)
        body.addProperty("DocStatus_ID", src.order?.docStatus?.serverID)
        body.addProperty("ClientNotificationType", src.order?.clientNotificationType?.value)

        // addProperty replaces the key set above with the same value, so a null notification type
        // keeps the JSON null written above.
        if (src.order?.clientNotificationType != null)
            body.addProperty("ClientNotificationType", src.order?.clientNotificationType?.value)

        jsonObject.add("Order", body)

        return jsonObject
    }
}
