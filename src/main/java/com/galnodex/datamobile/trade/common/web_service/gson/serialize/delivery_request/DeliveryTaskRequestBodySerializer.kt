/*
 * Serializes a DeliveryTaskRequestBody, writing each field only when it is set, in the same style
 * as the delivery serializer. The user id goes out under UserID, without the underscore used by
 * User_ID elsewhere. IsUnloaded is the one field added without a condition, so every non-null body
 * carries it.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.DeliveryTaskRequestBody
import java.lang.reflect.Type

class DeliveryTaskRequestBodySerializer: JsonSerializer<DeliveryTaskRequestBody> {
    override fun serialize(
        body: DeliveryTaskRequestBody?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val json = JsonObject()
        if (body == null) return json
        if (body.deviceSn.isNotEmpty()) {
            json.addProperty("DeviceSN", body.deviceSn)
        }
        if (body.userId != -1) {
            json.addProperty("UserID", body.userId)
        }
        // Null passes this check, so DeliveryTask_ID, and NewUser_ID below, are added as JsonNull
        // when null. Only -967 drops them.
        if (body.deliveryTaskId?.equals(-967) != true) {
            json.addProperty("DeliveryTask_ID", body.deliveryTaskId)
        }
        if (body.newUserID?.equals(-967) != true) {
            json.addProperty("NewUser_ID", body.newUserID)
        }
        body.comment?.let {
            json.addProperty("Comment", it)
        }
        body.isCanceled?.let {
            json.addProperty("IsCanceled", it)
        }
        body.reasonCancel?.let {
            json.addProperty("ReasonCancel", it)
        }
        body.photoBase64?.let {
            json.addProperty("PhotoBase64", it)
        }
        body.name?.let {
            json.addProperty("Name", it)
        }
        body.dateFinish?.let {
            json.addProperty("DateFinish", it)
        }
        // As in DeliveryRequestBody, DocStatus_ID is omitted for -967 ("not set"), and for null.
        body.docStatusID?.takeIf { it != -967 }?.let {
            json.addProperty("DocStatus_ID", it)
        }
        body.syncStack_Timestamp?.let {
            json.addProperty("SyncStack_Timestamp", it)
        }
        // This field is written with no guard, so its value is always present, unlike the optional
        // fields above.
        json.addProperty("IsUnloaded", body.isUnloaded)
        return json
    }
}
