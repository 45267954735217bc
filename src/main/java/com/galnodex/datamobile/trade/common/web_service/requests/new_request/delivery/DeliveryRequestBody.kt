/*
 * Single general-purpose request body for delivery operations, built on the device and user IDs
 * handed to CommonRequestBody. Every delivery field is optional, so a caller sets only what a
 * given call needs. The alias properties at the end let calling code use alternate names for the
 * same stored values.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class DeliveryRequestBody(
    deviceID: String = "",
    userId: Int = -1,

    @SerializedName("Delivery_ID")
    var deliveryId: Int? = null,
    @SerializedName("newUserId") var ownerId: Int? = null,

    var photoBase64: String? = null,
    var name: String? = null,

    var dateFinish: String? = null,

    var address: String? = null,
    @SerializedName("clientNotificationType") var clientNotificationTypeId: Int?= null,

    var comment: String? = null,

    @SerializedName("DocStatus_ID")
    var docStatusId: Int? = -967,

    @SerializedName("PayStatus_ID")
    var payStatusId: Int? = -967,

    @SerializedName("Email")
    var email: String? = null,
    @SerializedName("typePay") var typePayId: Int? = -967,
    @SerializedName("KKMNumber")
    var kkmNumber: String? = null,
    @SerializedName("KKMSessionNumber")
    var kkmSessionNumber: Int? = null,
    @SerializedName("ChequeNumber")
    var chequeNumber: Int? = null,
    @SerializedName("ChequeDatePrint")
    var chequeDatePrint: String? = null,
    @SerializedName("FiscalNumber")
    var fiscalDocumentNumber: String? = null,
    @SerializedName("FiscalReason")
    var fpd: String? = null,
    @SerializedName("IsCanceled")
    var isCanceled: Boolean? = null,
    @SerializedName("ReasonCancel")
    var reasonCancel: String? = null,
    var chequeExternalId: String? = null,

    @SerializedName("SyncStack_Timestamp") var syncStackTimestamp: Long? = null

) : CommonRequestBody(deviceID, userId) {
    /**
     * These aliases have no backing field, so they add no JSON keys of their own; each one reads
     * and writes an annotated constructor property, e.g. setting typePay = 2 makes typePayId 2,
     * which is sent under the key typePay.
     */
    var syncStack_Timestamp: Long? get() = syncStackTimestamp; set(value) { syncStackTimestamp = value }
    var clientNotificationType: Int? get() = clientNotificationTypeId; set(value) { clientNotificationTypeId = value }
    var typePay: Int? get() = typePayId; set(value) { typePayId = value }
    var isCancel: Boolean? get() = isCanceled; set(value) { isCanceled = value }
    var fiscalNumber: String? get() = fiscalDocumentNumber; set(value) { fiscalDocumentNumber = value }
    var fiscalReason: String? get() = fpd; set(value) { fpd = value }
    var newUserId: Int? get() = ownerId; set(value) { ownerId = value }
}
