/*
 * Assembles a DeliveryRefundXMLObject from one JSON object. That object holds the refund header
 * fields at its top level, alongside arrays of arts, details and payments. Each part is decoded
 * through the Gson context, so the adapters registered for DeliveryRefund, DeliveryRefundDetail
 * and DeliveryRefundPayment do the per-item work. A null input returns a bare object before any
 * list is assigned.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject
import java.lang.reflect.Type

class DeliveryRefundXMLDeserializer : JsonDeserializer<DeliveryRefundXMLObject> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DeliveryRefundXMLObject {
        val deliveryXMLObject = DeliveryRefundXMLObject()
        if (json == null) {
            return deliveryXMLObject
        }

        // Fresh lists are assigned first so the add calls below have somewhere to append. As a
        // result, a missing details or payments array leaves an empty list.
        deliveryXMLObject.deliveryRefundArts = mutableListOf()
        deliveryXMLObject.deliveryRefundPayments = mutableListOf()
        deliveryXMLObject.deliveryRefundDetails = mutableListOf()

        deliveryXMLObject.deliveryRefund =
            context?.deserialize(
                json,
                DeliveryRefund::class.java
            )

        // TypeToken keeps the ArrayList<Art> element type, which a plain class literal would lose
        // to erasure.
        val typeArt = object : TypeToken<ArrayList<Art>>() {}.type
        // DeliveryRefundArts must be present, because it is read without a null check. The list
        // made above is replaced by the context's result, which is null when there is no context.
        deliveryXMLObject.deliveryRefundArts =
            context?.deserialize(
                json.asJsonObject.get("DeliveryRefundArts").asJsonArray,
                typeArt
            )

        // A missing details or payments array is skipped by the safe calls. Otherwise each element
        // is decoded on its own and appended in array order.
        json.asJsonObject.get("DeliveryRefundDetails")?.asJsonArray?.let { array ->
            array.forEach {
                deliveryXMLObject.deliveryRefundDetails.add(
                    context?.deserialize(
                        it,
                        DeliveryRefundDetail::class.java
                    )
                )
            }
        }

        json.asJsonObject.get("DeliveryRefundPayments")?.asJsonArray?.let { array ->
            array.forEach {
                deliveryXMLObject.deliveryRefundPayments.add(
                    context?.deserialize(
                        it,
                        DeliveryRefundPayment::class.java
                    )
                )
            }
        }
        return deliveryXMLObject
    }
}
