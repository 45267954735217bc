/*
 * Maps a flat refund-document JSON object onto a DeliveryRefund. Scalar values are read key by key
 * through JsonWrapper, and the nested User, PayStatus and DocStatus objects go through the Gson
 * context. Several JSON keys differ from the fields they fill, and two enums are decoded with
 * fallbacks, so a rename on either side has to be matched here. A null input returns an empty
 * DeliveryRefund.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.web_service.helpers.JsonWrapper
import java.lang.reflect.Type

class DeliveryRefundDeserializer : JsonDeserializer<DeliveryRefund> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DeliveryRefund {
        val deliveryRefund = DeliveryRefund()
        if (json == null) {
            return deliveryRefund
        }
        val jsonObject = json.asJsonObject
        val jsonWrapper = JsonWrapper(jsonObject)

        // Two IDs arrive in the same object. Delivery_ServerID fills deliveryServerID, while ID
        // (read below) fills the refund's own serverID.
        deliveryRefund.deliveryServerID = jsonWrapper.getInt("Delivery_ServerID")
        deliveryRefund.manager = jsonWrapper.getString("Manager")
        deliveryRefund.clientName = jsonWrapper.getString("ClientName")
        deliveryRefund.dateStart = jsonWrapper.getString("DateStart")
        deliveryRefund.inn = jsonWrapper.getString("Inn")
        deliveryRefund.priority = jsonWrapper.getInt("Priority")
        deliveryRefund.serverID = jsonWrapper.getInt("ID")
        deliveryRefund.date = jsonWrapper.getString("Date")
        deliveryRefund.dateFrom = jsonWrapper.getString("DateFrom")
        deliveryRefund.dateTo = jsonWrapper.getString("DateTo")
        deliveryRefund.dateFinish = jsonWrapper.getString("DateFinish")
        deliveryRefund.number = jsonWrapper.getString("Number")
        deliveryRefund.barcode = jsonWrapper.getString("Barcode")
        deliveryRefund.comment = jsonWrapper.getString("Comment")
        deliveryRefund.deviceSN = jsonWrapper.getString("DeviceSN")
        deliveryRefund.address = jsonWrapper.getString("Address")
        deliveryRefund.email = jsonWrapper.getString("Email")
        // The JSON key Phones feeds phoneToNotification, one of the fields whose name does not
        // echo its key.
        deliveryRefund.phoneToNotification = jsonWrapper.getString("Phones")
        // getById returns null for a code it does not know, so any unrecognised
        // ClientNotificationType number becomes NOT rather than leaving the field null.
        deliveryRefund.clientNotificationType = DMEnums.ClientNotificationType.getById(
            jsonWrapper.getInt("ClientNotificationType")
        ) ?: DMEnums.ClientNotificationType.NOT
        // Going through the context lets whatever adapter is registered for User do the work. With
        // a null context, user stays null.
        deliveryRefund.user = context?.deserialize(
            jsonObject.get("User"),
            User::class.java
        )
        deliveryRefund.updated = jsonWrapper.getBoolean("IsUpdated")
        // The flag IsNeedClearDetails is stored in detailsUpdated, not in a field of matching
        // name.
        deliveryRefund.detailsUpdated = jsonWrapper.getBoolean("IsNeedClearDetails")
        deliveryRefund.deleted = jsonWrapper.getBoolean("IsDeleted")
        deliveryRefund.unloaded = jsonWrapper.getBoolean("IsUnloaded")

        // TypePay arrives as a string holding the enum's ordinal, so "1" selects values()[1]. An
        // index outside the enum gives OTHER_FORM, and reordering TypePay
        // constants changes which value each code maps to.
        deliveryRefund.typePay = DMEnums.TypePay.values().getOrNull(Utils.stringToInt(
            jsonWrapper.getString("TypePay")
        )) ?: DMEnums.TypePay.OTHER_FORM

        // FiscalTags is kept as the raw string and is not parsed here.
        deliveryRefund.fiscalTagsJson = jsonWrapper.getString("FiscalTags")

        // PayStatus, and DocStatus below, are decoded the same way as User and are likewise null
        // without a context.
        deliveryRefund.payStatus = context?.deserialize(
            jsonObject.get("PayStatus"),
            PayStatus::class.java
        )

        deliveryRefund.docStatus = context?.deserialize(
            jsonObject.get("DocStatus"),
            DocStatus::class.java
        )

        deliveryRefund.chequeExternalId = jsonWrapper.getString("ChequeExternalId")

        return deliveryRefund
    }
}
