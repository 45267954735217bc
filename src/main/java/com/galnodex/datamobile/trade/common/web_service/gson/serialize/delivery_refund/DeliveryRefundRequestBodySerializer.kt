/*
 * Serializes a DeliveryRefundRequestBody to an empty JsonObject. No field of the body is read, so
 * a null body and any non-null body produce the same {} result.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_refund

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.DeliveryRefundRequestBody
import java.lang.reflect.Type

class DeliveryRefundRequestBodySerializer: JsonSerializer<DeliveryRefundRequestBody> {
    override fun serialize(
        body: DeliveryRefundRequestBody?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val json = JsonObject()
        if (body == null) return json
        return json
    }
}
