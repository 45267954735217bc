/*
 * Builds a DeliveryRefundPayment from one JSON object in two passes. A separate Gson, free of the
 * caller's adapters, fills the payment fields by reflection, then the context reads the same
 * object again as PurchaseInformation. A null input, or a null first result, gives an empty
 * payment.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import java.lang.reflect.Type

class DeliveryRefundPaymentDeserializer : JsonDeserializer<DeliveryRefundPayment> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DeliveryRefundPayment {
        if (json == null) {
            return DeliveryRefundPayment()
        }
        val gson = Gson();
        var deliveryPayment: DeliveryRefundPayment? =
            gson.fromJson(json, DeliveryRefundPayment::class.java)
        if (deliveryPayment != null) {
            // The whole payment object is passed, not a nested key, so the purchase fields sit
            // beside the payment fields in the JSON.
            deliveryPayment.purchaseInformation = context?.deserialize(
                json,
                PurchaseInformation::class.java
            )
        } else {
            deliveryPayment = DeliveryRefundPayment()
        }
        return deliveryPayment
    }
}
