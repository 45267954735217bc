/*
 * Turns a refund-payment request into Gson JSON. The top level holds the device serial, the refund
 * id and the sync timestamp, and a nested OrderRefundPayment object holds the amount, the pay type
 * and the card details.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_refund_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.payment.OrderRefundPaymentRequestBody

import java.lang.reflect.Type

class OrderRefundPaymentSerializer : JsonSerializer<OrderRefundPaymentRequestBody> {
    override fun serialize(
        src: OrderRefundPaymentRequestBody?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        val jsonObject = JsonObject()
        // A null source gives an empty object, not null.
        if (src == null) return jsonObject

        val body = JsonObject()

        body.addProperty("DeviceSN", src.deviceSn)
        body.addProperty("OrderRefund_ID", src.orderRefundId)
        body.addProperty("SyncStack_Timestamp", src.syncStack_Timestamp)
        
        val payment = JsonObject()
        // The safe calls turn a missing payment or missing purchase information into null, which
        // addProperty stores as JSON null, so all five payment keys are still written.
        payment.addProperty("Value", src.orderRefundPayment?.value)
        payment.addProperty("TypePay", src.orderRefundPayment?.typePay)
        payment.addProperty("CardValue", src.orderRefundPayment?.purchaseInformation?.cardValue)
        payment.addProperty("CardHolder", src.orderRefundPayment?.purchaseInformation?.cardHolder)
        payment.addProperty("CardTransactionID", src.orderRefundPayment?.purchaseInformation?.transactionID)

        body.add("OrderRefundPayment", payment)

        return body
    }
}
