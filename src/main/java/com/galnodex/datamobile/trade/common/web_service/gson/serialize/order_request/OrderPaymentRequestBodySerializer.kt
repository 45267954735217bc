/*
 * Builds the JSON for one order payment: device serial, order id and sync timestamp at the top
 * level, with the amount, pay type and card data in a nested OrderPayments object. Unlike the
 * detail serializers, it filters nothing, so values go out as given or as JSON null.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.payment.OrderPaymentRequestBody

import java.lang.reflect.Type

class OrderPaymentRequestBodySerializer : JsonSerializer<OrderPaymentRequestBody> {
    override fun serialize(
        src: OrderPaymentRequestBody?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        val jsonObject = JsonObject()
        // Only a null source yields this empty object; a filled result is the separately built
        // body.
        if (src == null) return jsonObject

        val body = JsonObject()

        body.addProperty("DeviceSN", src.deviceSn)
        body.addProperty("Order_ID", src.orderID)
        body.addProperty("SyncStack_Timestamp", src.syncStack_Timestamp)

        val payment = JsonObject()

        payment.addProperty("Value", src.value)
        payment.addProperty("TypePay", src.typePay)
        payment.addProperty("CardValue", src.cardValue)
        payment.addProperty("CardHolder", src.cardHolder)
        payment.addProperty("CardTransactionID", src.cardTransactionID)

        // OrderPayments is a single object, not an array, even though its key is plural.
        body.add("OrderPayments", payment)

        return body
    }
}
