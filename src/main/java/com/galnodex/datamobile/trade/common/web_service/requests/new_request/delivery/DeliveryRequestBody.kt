package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * Unannotated fields such as newUserId, typePay and chequeExternalId go out under their Kotlin
 * names. DocStatus_ID, PayStatus_ID and typePay default to -967 rather than null, so they are sent
 * with that value unless set.
 */
class DeliveryRequestBody(
    deviceSn: String = "",
    userId: Int = -1,

    @SerializedName("Delivery_ID")
    var deliveryId: Int? = null,
    var newUserId: Int? = null,

    var photoBase64: String? = null,
    var name: String? = null,

    var dateFinish: String? = null,

    var address: String? = null,
    var clientNotificationType: Int?= null,

    var comment: String? = null,

    @SerializedName("DocStatus_ID")
    var docStatusId: Int? = -967,

    @SerializedName("PayStatus_ID")
    var payStatusId: Int? = -967,

    @SerializedName("Email")
    var email: String? = null,
    var typePay: Int? = -967,
    @SerializedName("KKMNumber")
    var kkmNumber: String? = null,
    @SerializedName("KKMSessionNumber")
    var kkmSessionNumber: Int? = null,
    @SerializedName("ChequeNumber")
    var chequeNumber: Int? = null,
    @SerializedName("ChequeDatePrint")
    var chequeDatePrint: String? = null,
    @SerializedName("FiscalNumber")
    var fiscalNumber: String? = null,
    @SerializedName("FiscalReason")
    var fiscalReason: String? = null,
    @SerializedName("IsCanceled")
    var isCancel: Boolean? = null,
    @SerializedName("ReasonCancel")
    var reasonCancel: String? = null,
    var chequeExternalId: String? = null,

    var SyncStack_Timestamp: Long? = null

) : CommonRequestBody(deviceSn, userId)
