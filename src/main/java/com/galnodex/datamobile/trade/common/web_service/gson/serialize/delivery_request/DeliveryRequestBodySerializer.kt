/*
 * Serializes a DeliveryRequestBody so that each field is written only when it carries a value, and
 * the JSON holds only the fields that were filled in. Nullable fields are skipped on null,
 * DeviceSN on empty and User_ID on -1. Delivery_ID, DocStatus_ID, PayStatus_ID and TypePay are
 * skipped on a sentinel value.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.DeliveryRequestBody
import java.lang.reflect.Type

class DeliveryRequestBodySerializer: JsonSerializer<DeliveryRequestBody> {
    override fun serialize(
        body: DeliveryRequestBody?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val json = JsonObject()
        if (body == null) return json

        if (body.deviceSn.isNotEmpty()) {
            json.addProperty("DeviceSN", body.deviceSn)
        }
        if (body.userId != -1) {
            json.addProperty("User_ID", body.userId)
        }
        // Here the skip value is -1, not -967 as for the status and pay ids below. A null
        // deliveryId still passes this check and is added as JsonNull.
        if (body.deliveryId?.equals(-1) != true) {
            json.addProperty("Delivery_ID", body.deliveryId)
        }
        body.newUserId?.let {
            json.addProperty("NewUser_ID", it)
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
        body.address?.let {
            json.addProperty("Address", it)
        }
        body.clientNotificationType?.let {
            json.addProperty("ClientNotificationType", it)
        }
        body.comment?.let {
            json.addProperty("Comment", it)
        }
        // These three checks share one pattern: -967 drops the key, while null makes the
        // comparison null, which is not true, so the key is added as JsonNull.
        if (body.docStatusId?.equals(-967) != true) {
            json.addProperty("DocStatus_ID", body.docStatusId)
        }
        if (body.payStatusId?.equals(-967) != true) {
            json.addProperty("PayStatus_ID", body.payStatusId)
        }
        body.email?.let {
            json.addProperty("Email", it)
        }
        if (body.typePay?.equals(-967) != true) {
            json.addProperty("TypePay", body.typePay)
        }
        body.kkmNumber?.let {
            json.addProperty("KKMNumber", it)
        }
        body.kkmSessionNumber?.let {
            json.addProperty("KKMSessionNumber", it)
        }
        body.chequeNumber?.let {
            json.addProperty("ChequeNumber", it)
        }
        body.chequeDatePrint?.let {
            json.addProperty("ChequeDatePrint", it)
        }
        body.fiscalNumber?.let {
            json.addProperty("FiscalNumber", it)
        }
        body.fiscalReason?.let {
            json.addProperty("FiscalReason", it)
        }
        // The property isCancel is written under the key IsCanceled. Renaming either side changes
        // the wire format.
        body.isCancel?.let {
            json.addProperty("IsCanceled", it)
        }
        body.reasonCancel?.let {
            json.addProperty("ReasonCancel", it)
        }
        body.syncStack_Timestamp?.let {
            json.addProperty("SyncStack_Timestamp", it)
        }
        return json
    }
}
