package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.web_service.helpers.JsonWrapper
import java.lang.reflect.Type

/** Десериализатор строки документа */
class DeliveryDetailDeserializer : JsonDeserializer<DeliveryDetail> {

    /** Десериализация строки с сервера в объект.
     * @param json [JsonElement] - Строка JSON с сервера, которую требуется преобразовать.
     * @param type [Type] - Java-тип для создаваемого экземпляра. Использовать не требуется, т.к. в приложении есть только один тип объекта.
     * @param context [JsonDeserializationContext] - Контекст десериализатора.
     * @return [DeliveryDetail] - Объект, полученный из JSON.
     */
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): DeliveryDetail {
        if (json == null) return DeliveryDetail()
        val jsonObject: JsonObject = json.asJsonObject
        // A plain Gson fills the simple fields by reflection. The references below are then
        // replaced with stubs that carry only server IDs.
        val item = Gson().fromJson(json, DeliveryDetail::class.java)
        val fields = JsonWrapper(jsonObject)

        item?.apply {
            // The parent document is a new Delivery holding only serverID from Delivery_ID, so the
            // row refers to it by ID only.
            delivery = Delivery()
            delivery?.serverID = fields.getInt("Delivery_ID")
            deliveryReasonCancel = DeliveryReasonCancel(fields.getInt("DeliveryReasonCancel_ID"))
            artChar = ArtChar(serverID = fields.getInt("ArtChar_ID"))
            // NDS goes through the context so that the adapter registered for DMEnums.NDS applies.
            // With a null context, nds stays null.
            nds = context?.deserialize(jsonObject["NDS"], DMEnums.NDS::class.java) as DMEnums.NDS?
        }

        // A null result from fromJson, as for JSON null input, becomes an empty DeliveryDetail.
        return item ?: DeliveryDetail()
    }
}
