/*
 * Serializes a DeliveryPaymentRequestBody into the payment JSON for a delivery: root DeviceSN,
 * Delivery_ID and SyncStack_Timestamp, and a nested DeliveryPayment object with value, document
 * id, payment type, card details and prepayment flag. It mirrors the delivery refund payment
 * serializer, with Delivery_ID in place of DeliveryRefund_ID. Root fields are written without any
 * emptiness or sentinel filtering.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPaymentRequestBody
import java.lang.reflect.Type

class DeliveryPaymentRequestSerializer : JsonSerializer<DeliveryPaymentRequestBody> {
    override fun serialize(
        body: DeliveryPaymentRequestBody?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null body returns an empty object, not JSON null, so callers always get a JsonObject.
        if (body == null) {
            return JsonObject()
        }

        val rootJsonObject = JsonObject()
        rootJsonObject.addProperty("DeviceSN", body.deviceSn)
        rootJsonObject.addProperty("Delivery_ID", body.deliveryId)
        rootJsonObject.addProperty(
            "SyncStack_Timestamp",
            body.syncStack_Timestamp
        )
        // This object is always attached under DeliveryPayment. If deliveryPayment is null, every
        // member, including the card fields, is JsonNull.
        val prepaymentDetailJson = JsonObject()
        prepaymentDetailJson.addProperty("Value", body.deliveryPayment?.value)
        prepaymentDetailJson.addProperty("Delivery_ID", body.deliveryPayment?.docID)
        prepaymentDetailJson.addProperty(
            "TypePay",
            body.deliveryPayment?.typePay
        )
        // The nested let returns null when either deliveryPayment or purchaseInformation is
        // absent, and addProperty stores that null as JsonNull.
        prepaymentDetailJson.addProperty(
            "CardValue",
            body.deliveryPayment?.let { deliveryPayment ->
                deliveryPayment.purchaseInformation?.let { it.cardValue }
            })
        prepaymentDetailJson.addProperty(
            "CardHolder",
            body.deliveryPayment?.let { deliveryPayment ->
                deliveryPayment.purchaseInformation?.let { it.cardHolder }
            })
        prepaymentDetailJson.addProperty(
            "CardTransactionID",
            body.deliveryPayment?.let { deliveryPayment ->
                deliveryPayment.purchaseInformation?.let { it.transactionID }
            })
        prepaymentDetailJson.addProperty(
            "IsPrepayed",
            body.deliveryPayment?.isPrepayed
        )
        rootJsonObject.add("DeliveryPayment", prepaymentDetailJson)
        return rootJsonObject
    }
}
