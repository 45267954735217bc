package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * Gson uses the annotated keys, and SyncStack_Timestamp has no annotation, so its Kotlin name is
 * the key. deviceSn and userId go to CommonRequestBody.
 */
internal class DeliveryDetailRequestBody(
    @SerializedName("DeliveryDetail_ID")
    var deliveryDetailId: Int? = null,
    @SerializedName("QtyCanceled")
    var qtyCancled: Double? = null,
    @SerializedName("DeliveryReasonCancel_ID")
    var deliveryReasonCancelId: Int? = -967,
    @SerializedName("CommentCancel")
    var commentCancel: String? = null,
    deviceSn: String = "",
    userId: Int = -1,
    var SyncStack_Timestamp: Long?
) : CommonRequestBody(deviceSn = deviceSn, userId = userId)
