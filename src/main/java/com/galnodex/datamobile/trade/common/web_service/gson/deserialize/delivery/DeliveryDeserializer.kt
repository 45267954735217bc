/*
 * Builds a Delivery from one server JSON object. Plain fields are copied through JsonWrapper, and
 * enums are looked up by number with fixed fallbacks. The nested User, PayStatus and DocStatus
 * objects are handed back to the Gson context, so they are read by whatever adapters that Gson
 * instance has for those types. A null element gives an empty Delivery rather than null.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.web_service.helpers.JsonWrapper
import java.lang.reflect.Type

class DeliveryDeserializer : JsonDeserializer<Delivery?> {

    override fun deserialize(
        JElement: JsonElement?,
        obj: Type?,
        JDeserializationContext: JsonDeserializationContext?,
    ): Delivery {
        val item = Delivery()

        if (JElement == null) return item

        val jsonObject: JsonObject = JElement.asJsonObject
        val fields = JsonWrapper(jsonObject)

        item.manager = fields.getString("Manager")
        item.clientName = fields.getString("ClientName")
        item.dateStart = fields.getString("DateStart")
        item.inn = fields.getString("Inn")
        item.priority = fields.getInt("Priority")
        item.serverID = fields.getInt("ID")
        item.date = fields.getString("Date")
        item.dateFrom = fields.getString("DateFrom")
        item.dateTo = fields.getString("DateTo")
        item.dateFinish = fields.getString("DateFinish")
        item.number = fields.getString("Number")
        item.barcode = fields.getString("Barcode")
        item.comment = fields.getString("Comment")
        item.deviceSN = fields.getString("DeviceSN")

        item.address = fields.getString("Address")
        item.email = fields.getString("Email")
        // The Phones key is stored in phoneToNotification.
        item.phoneToNotification = fields.getString("Phones")
        // Whenever getById returns null for the given number, the notification type falls back to
        // NOT.
        item.clientNotificationType =
            DMEnums.ClientNotificationType.getById(fields.getInt("ClientNotificationType"))
                ?: DMEnums.ClientNotificationType.NOT

        // If the context is null, user, payStatus and docStatus are all set to null and their JSON
        // is not read.
        item.user = JDeserializationContext?.deserialize(jsonObject["User"], User::class.java)
        item.updated = fields.getBoolean("IsUpdated")
        // The IsNeedClearDetails flag is stored in detailsUpdated.
        item.detailsUpdated = fields.getBoolean("IsNeedClearDetails")
        item.deleted = fields.getBoolean("IsDeleted")
        item.unloaded = fields.getBoolean("IsUnloaded")
        // TypePay arrives as a string and is used as an index into TypePay.values(). For example,
        // "2" picks the third entry, and any index outside the array falls back to OTHER_FORM.
        item.typePay = DMEnums.TypePay.values().getOrNull(Utils.stringToInt(fields.getString("TypePay"))) ?: DMEnums.TypePay.OTHER_FORM
        item.fiscalTagsJson = fields.getString("FiscalTags")
        item.payStatus = JDeserializationContext?.deserialize(jsonObject["PayStatus"], PayStatus::class.java)
        item.docStatus = JDeserializationContext?.deserialize(jsonObject["DocStatus"], DocStatus::class.java)
        item.printCheque = fields.getBoolean("IsPrintCheque")
        item.chequeExternalId = fields.getString("ChequeExternalId")

        return item
    }
}
