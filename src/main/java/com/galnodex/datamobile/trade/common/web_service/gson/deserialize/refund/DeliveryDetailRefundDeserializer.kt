/*
 * Builds a DeliveryRefundDetail from one JSON object. A separate Gson fills the plain fields by
 * reflection, then the parent refund, ArtChar and NDS are set by hand. A null input, or a null
 * reflective result, gives an empty DeliveryRefundDetail, so the caller never receives null.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.helpers.JsonWrapper
import java.lang.reflect.Type

class DeliveryDetailRefundDeserializer : JsonDeserializer<DeliveryRefundDetail> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DeliveryRefundDetail {
        if (json == null) {
            return DeliveryRefundDetail()
        }
        val jsonObject = json.asJsonObject
        // A new Gson has none of the adapters registered on the caller's Gson, so this reflective
        // pass cannot call back into this deserializer for the same type.
        val gson = Gson();
        var deliveryDetailRefund: DeliveryRefundDetail? =
            gson.fromJson(json, DeliveryRefundDetail::class.java)
        val jsonWrapper = JsonWrapper(jsonObject)
        if (deliveryDetailRefund != null) {
            // The JSON holds only the parent's ID, so any deliveryRefund the reflective pass set
            // is replaced by a fresh DeliveryRefund that carries just that serverID. The same
            // applies to artChar, which gets a new ArtChar built from ArtChar_ID alone.
            deliveryDetailRefund.deliveryRefund = DeliveryRefund()
            deliveryDetailRefund.deliveryRefund?.serverID =
                jsonWrapper.getInt("DeliveryRefund_ID")

            val artCharId = jsonWrapper.getInt("ArtChar_ID")
            deliveryDetailRefund.artChar = ArtChar(artCharId)

            deliveryDetailRefund.nds = context?.deserialize(
                jsonObject.get("NDS"),
                DMEnums.NDS::class.java
            )

        } else {
            deliveryDetailRefund = DeliveryRefundDetail()
        }
        return deliveryDetailRefund
    }
}
