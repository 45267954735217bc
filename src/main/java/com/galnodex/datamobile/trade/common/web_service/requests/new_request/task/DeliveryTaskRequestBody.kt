package com.galnodex.datamobile.trade.common.web_service.requests.new_request.task

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * Unannotated fields go out under their Kotlin names, such as deliveryTaskId. deviceSn and userId
 * are handed to CommonRequestBody, not stored here. isUnloaded is non-null, so false is always
 * sent.
 */
class DeliveryTaskRequestBody (
    deviceSn: String = "",
    userId: Int = -1,

    var deliveryTaskId:Int? = -967,
    var newUserID:Int? = -967,
    @SerializedName("Comment")
    var comment:String? = null,
    var docStatusID:Int? = -967,
    var isCanceled:Boolean? = null,
    var reasonCancel:String? = null,
    @SerializedName("PhotoBase64")
    var photoBase64: String? = null,
    var name: String? = null,
    @SerializedName("IsUnloaded")
    var isUnloaded: Boolean = false,
    @SerializedName("DateFinish")
    var dateFinish:String? = null,
    var SyncStack_Timestamp:Long?

): CommonRequestBody(
    deviceSN = deviceSn,
    userId = userId
)
