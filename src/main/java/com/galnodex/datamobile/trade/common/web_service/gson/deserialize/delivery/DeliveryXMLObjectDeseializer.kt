/*
 * Assembles a DeliveryXMLObject from one server JSON object. The object itself is read as the
 * Delivery header. DeliveryDetails, DeliveryPayments and DeliveryDetailBarcodes are read item by
 * item through the Gson context, and DeliveryArts is read in a single call as a list of Art.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject
import java.lang.reflect.Type

/** Десериализатор документа отгрузки клиенту. */
class DeliveryXMLObjectDeseializer : JsonDeserializer<DeliveryXMLObject> {

    /** Десериализация строки с сервера в объект.
     * @param json [JsonElement] - JSON-строка с сервера.
     * @param type [Type] - Тип сериализации объекта. Можно использовать несколько типов параметров с разной логикой в методе.
     * @param context [JsonDeserializationContext] - Контекст десериализатора.
     * @return [DeliveryXMLObject] - Объект, полученный из JSON.
     */
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): DeliveryXMLObject {
        val deliveryXMLObj = DeliveryXMLObject()
        deliveryXMLObj.deliveryDetails = ArrayList()
        deliveryXMLObj.deliveryDetailBarcodes = ArrayList()
        deliveryXMLObj.deliveryPayments = ArrayList()
        deliveryXMLObj.deliveryArts = ArrayList()
        // The lists are created before this check, so even a null element returns an object
        // holding four empty lists.
        if (json == null) return deliveryXMLObj

        // The whole object is read as the Delivery, not a nested key, so the header fields sit
        // beside the arrays.
        deliveryXMLObj.delivery = context?.deserialize(json, Delivery::class.java) as Delivery?

        if (!json.asJsonObject["DeliveryDetails"].isJsonNull) {
            // With a null context each item is added as null, so the list still keeps the array's
            // length.
            json.asJsonObject["DeliveryDetails"]?.asJsonArray?.forEach { element ->
                deliveryXMLObj.deliveryDetails?.add(
                    context?.deserialize(
                        element,
                        DeliveryDetail::class.java
                    ) as DeliveryDetail?
                )
            }
        }

        if (!json.asJsonObject["DeliveryPayments"].isJsonNull) {
            json.asJsonObject["DeliveryPayments"]?.asJsonArray?.forEach { element ->
                deliveryXMLObj.deliveryPayments?.add(
                    context?.deserialize(
                        element,
                        DeliveryPayment::class.java
                    ) as DeliveryPayment?
                )
            }
        }

        // This is the only section that also checks for an absent key, so DeliveryDetailBarcodes
        // may be left out of the JSON.
        if (json.asJsonObject["DeliveryDetailBarcodes"] != null && !json.asJsonObject["DeliveryDetailBarcodes"].isJsonNull) {
            json.asJsonObject["DeliveryDetailBarcodes"]?.asJsonArray?.forEach { element ->
                deliveryXMLObj.deliveryDetailBarcodes?.add(
                    context?.deserialize(
                        element,
                        DeliveryDetailsBarcode::class.java
                    ) as DeliveryDetailsBarcode?
                )
            }
        }

        // The TypeToken keeps the generic ArrayList<Art?> type, which a plain class literal would
        // lose.
        val listType: Type = object : TypeToken<ArrayList<Art?>?>() {}.type
        if (!json.asJsonObject["DeliveryArts"].isJsonNull) {
            // This replaces the pre-made empty list, so a null context leaves deliveryArts null.
            deliveryXMLObj.deliveryArts = context?.deserialize(
                json.asJsonObject["DeliveryArts"].asJsonArray,
                listType
            )
        }

        return deliveryXMLObj
    }
}
