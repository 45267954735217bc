/*
 * Carries a cancellation for one delivery detail, holding the detail id, the cancelled quantity, a
 * reason id and a comment. Gson writes them under the annotated keys, and the device GUID and user
 * id go to CommonRequestBody as deviceSn and userId.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class DeliveryDetailRequestBody(
    @SerializedName("DeliveryDetail_ID")
    var deliveryDetailServerId: Int? = null,
    @SerializedName("QtyCanceled")
    var qty: Double? = null,
    @SerializedName("DeliveryReasonCancel_ID")
    var deliveryReasonCancelId: Int? = -967,
    @SerializedName("CommentCancel")
    var commentCancel: String? = null,
    tdDeviceGuid: String = "",
    userId: Int = -1,
    @SerializedName("SyncStack_Timestamp") var syncStack_Timestamp: Long?
) : CommonRequestBody(deviceSn = tdDeviceGuid, userId = userId) {
    /**
     * Alias with no storage of its own: get and set forward to deliveryDetailServerId, so both
     * names always read the same value.
     */
    var deliveryDetailId: Int? get() = deliveryDetailServerId; set(value) { deliveryDetailServerId = value }
    /**
     * Alias for qty, sent to the server as QtyCanceled; writing either name changes the same
     * field.
     */
    var qtyCancled: Double? get() = qty; set(value) { qty = value }
}
