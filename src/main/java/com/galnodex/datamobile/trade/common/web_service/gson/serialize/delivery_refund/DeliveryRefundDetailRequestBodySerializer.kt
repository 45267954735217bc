/*
 * Turns a DeliveryRefundDetailRequestBody into a Gson JsonObject for a web request, with top-level
 * device and refund ids and, when a detail line is present, a nested DeliveryRefundDetails object.
 * A null body yields an empty object rather than JSON null.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_refund

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.DeliveryRefundDetailRequestBody
import java.lang.reflect.Type

class DeliveryRefundDetailRequestBodySerializer: JsonSerializer<DeliveryRefundDetailRequestBody> {
    override fun serialize(
        body: DeliveryRefundDetailRequestBody?,
        page: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val json = JsonObject()
        if (body == null) return json

        if (body.deviceSn.isNotEmpty()) {
            json.addProperty("DeviceSN", body.deviceSn)
        }
        // A null id makes this check true, so DeliveryRefund_ID is then added as JsonNull. Only a
        // value equal to -967 is left out.
        if (body.deliveryRefundId?.equals(-967) != true) {
            json.addProperty("DeliveryRefund_ID", body.deliveryRefundId)
        }

        body.deliveryRefundDetail?.let {
            val detailJson = JsonObject()
            detailJson.addProperty("ID", body.deliveryRefundDetail?.serverID)
            detailJson.addProperty("Qty", body.deliveryRefundDetail?.qty)
            detailJson.addProperty("Price", body.deliveryRefundDetail?.price)
            detailJson.addProperty("SumOfSale", body.deliveryRefundDetail?.sumOfSale)
            // NDS and ArtChar_ID are sent as strings. Kotlin's toString on a null gives the text
            // "null", so a missing value arrives as that word, not as JSON null.
            detailJson.addProperty("NDS", body.deliveryRefundDetail?.nds.toString())
            detailJson.addProperty("ArtChar_ID", body.deliveryRefundDetail?.artChar?.serverID.toString())
            json.add("DeliveryRefundDetails", detailJson)
        }

        return json
    }
}
