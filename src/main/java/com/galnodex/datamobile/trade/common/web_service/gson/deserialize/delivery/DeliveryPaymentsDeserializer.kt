package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import java.lang.reflect.Type

/**
 * Builds a DeliveryPayment from a flat server object.
 */
class DeliveryPaymentsDeserializer : JsonDeserializer<DeliveryPayment> {

    /** Десериализация строки с сервера в объект.
     * @param json [JsonElement] - JSON-строка с сервера.
     * @param type [Type] - Тип сериализации объекта. Можно использовать несколько типов параметров с разной логикой в методе.
     * @param context [JsonDeserializationContext] - Контекст десериализатора.
     * @return [DeliveryPayment] - Объект, полученный из JSON.
     */
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): DeliveryPayment {
        // A null element yields an empty payment, and so does a null result from fromJson.
        if (json == null) return DeliveryPayment()

        return Gson().fromJson(json, DeliveryPayment::class.java)?.apply {
            // PurchaseInformation is read from the same JSON object as the payment itself, not
            // from a nested key, so both draw on one set of fields.
            purchaseInformation = context?.deserialize(json, PurchaseInformation::class.java)
        } ?: DeliveryPayment()
    }
}
