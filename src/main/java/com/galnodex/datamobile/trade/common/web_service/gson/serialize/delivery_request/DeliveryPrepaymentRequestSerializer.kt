/*
 * Builds the prepayment request JSON with up to three fields. Each field is dropped when it holds
 * its skip value: an empty DeviceSN, a User_ID of -1, or a Value of -967.0.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPrepaymentRequestBody
import java.lang.reflect.Type

class DeliveryPrepaymentRequestSerializer: JsonSerializer<DeliveryPrepaymentRequestBody> {
    override fun serialize(
        body: DeliveryPrepaymentRequestBody?,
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
        // This is an exact Double comparison. Only a value exactly equal to -967.0 is skipped; any
        // other amount, including 0.0, is sent.
        if (body.value != -967.0) {
            json.addProperty("Value", body.value)
        }
        return json
    }
}
