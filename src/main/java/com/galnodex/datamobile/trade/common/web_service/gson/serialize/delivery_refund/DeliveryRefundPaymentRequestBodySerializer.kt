/*
 * Builds the JSON body for a delivery refund payment: root fields DeviceSN, DeliveryRefund_ID and
 * SyncStack_Timestamp, plus a nested DeliveryRefundPayment object with amount, document id,
 * payment type, card data and prepayment flag. Unlike the detail serializer, nothing here is
 * filtered by sentinel value or emptiness. Only a null body gives an empty object.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_refund

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.payment.DeliveryRefundPaymentRequestBody
import java.lang.reflect.Type

class DeliveryRefundPaymentRequestBodySerializer: JsonSerializer<DeliveryRefundPaymentRequestBody> {
    override fun serialize(
        body: DeliveryRefundPaymentRequestBody?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val json = JsonObject()
        if (body == null) return json
        json.addProperty("DeviceSN", body.deviceSn)
        json.addProperty("DeliveryRefund_ID", body.deliveryRefund_ID)
        json.addProperty("SyncStack_Timestamp", body.syncStack_Timestamp)
        // The nested object is always added, even when deliveryRefundPayment is null. In that case
        // every member becomes JsonNull.
        val prepaymentDetailJson = JsonObject()
        prepaymentDetailJson.addProperty("Value", body.deliveryRefundPayment?.value)
        prepaymentDetailJson.addProperty("DeliveryRefund_ID", body.deliveryRefundPayment?.docID)
        prepaymentDetailJson.addProperty("TypePay", body.deliveryRefundPayment?.typePay)
        // Card fields come from purchaseInformation. If either the payment or its
        // purchaseInformation is null, the member is JsonNull, so a payment without card data
        // still carries all three keys.
        prepaymentDetailJson.addProperty("CardValue", body.deliveryRefundPayment?.let { deliveryRefundPayment ->
            deliveryRefundPayment.purchaseInformation?.let { it.cardValue }})
        prepaymentDetailJson.addProperty("CardHolder", body.deliveryRefundPayment?.let { deliveryRefundPayment ->
            deliveryRefundPayment.purchaseInformation?.let { it.cardHolder }})
        prepaymentDetailJson.addProperty("CardTransactionID", body.deliveryRefundPayment?.let { deliveryRefundPayment ->
            deliveryRefundPayment.purchaseInformation?.let { it.transactionID }})
        prepaymentDetailJson.addProperty("IsPrepayed", body.deliveryRefundPayment?.isPrepayed)
        json.add("DeliveryRefundPayment", prepaymentDetailJson)
        return json
    }
}
