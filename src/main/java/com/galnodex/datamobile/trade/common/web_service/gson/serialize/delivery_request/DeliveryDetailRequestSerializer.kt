/*
 * Writes the set fields of a DeliveryDetailRequestBody into a JsonObject. Nullable fields are
 * added only when non-null, and DeviceSN only when non-empty, so the result holds only the values
 * that are present.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.DeliveryDetailRequestBody
import java.lang.reflect.Type

class DeliveryDetailRequestSerializer : JsonSerializer<DeliveryDetailRequestBody> {
    override fun serialize(src: DeliveryDetailRequestBody?, type: Type?, context: JsonSerializationContext?): JsonElement {
        val json = JsonObject()
        if (src == null) return json

        if (src.deviceSn.isNotEmpty()) {
            json.addProperty("DeviceSN", src.deviceSn)
        }
        src.commentCancel?.let {
            json.addProperty("CommentCancel", it)
        }
        src.qtyCancled?.let {
            json.addProperty("QtyCanceled", it)
        }
        src.deliveryDetailId?.let {
            json.addProperty("DeliveryDetail_ID", it)
        }
        src.syncStack_Timestamp?.let {
            json.addProperty("SyncStack_Timestamp", it)
        }
        // Unlike the let-guarded fields above, a null reason id passes this check and is added as
        // JsonNull. Only -917 is left out.
        if (src.deliveryReasonCancelId?.equals(-917) != true) {
            json.addProperty("DeliveryReasonCancel_ID", src.deliveryReasonCancelId)
        }
        return json
    }
}
