package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.helpers.JsonWrapper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import java.lang.reflect.Type

/** Десериализатор ШК позиции документа */
class DeliveryDetailBarcodesDeserializer : JsonDeserializer<DeliveryDetailsBarcode> {

    /** Десериализация строки с сервера в объект.
     * @param json [JsonElement] - Строка JSON с сервера, которую требуется преобразовать.
     * @param type [Type] - Java-тип для создаваемого экземпляра. Использовать не требуется, т.к. в приложении есть только один тип объекта.
     * @param context [JsonDeserializationContext] - Контекст десериализатора.
     * @return [DeliveryDetailsBarcode] - Объект, полученный из JSON.
     */
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): DeliveryDetailsBarcode {
        if (json == null) return DeliveryDetailsBarcode()
        val jsonObject: JsonObject = json.asJsonObject
        // A plain Gson fills the mapped fields by reflection without going back through the
        // adapters registered for this type.
        val item: DeliveryDetailsBarcode? = Gson().fromJson(json, DeliveryDetailsBarcode::class.java)
        val fields: JsonWrapper = JsonWrapper(jsonObject)

        item?.apply {
            // innerID comes from the server's "ID". The four barcode forms are then taken from the
            // nested BarcodeData object.
            innerID = fields.getInt("ID")
            val barcodeData = context?.deserialize(
                jsonObject["BarcodeData"],
                BarcodeData::class.java
            ) as BarcodeData?
            barcodeRaw = barcodeData?.barcodeRaw
            barcodeFull = barcodeData?.barcodeFull
            barcodeKiz = barcodeData?.barcodeKiz
            barcodeGs1 = barcodeData?.barcodeGs1
        }

        // fromJson returns null for JSON null input, so an empty object is returned in that case.
        return item ?: DeliveryDetailsBarcode()
    }
}
