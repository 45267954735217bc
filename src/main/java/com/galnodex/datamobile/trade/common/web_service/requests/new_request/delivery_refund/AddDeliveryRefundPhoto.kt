/*
 * Gson request body that attaches a Base64 photo and its file name to a delivery refund, given by
 * its server ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddDeliveryRefundPhoto(
    @SerializedName("DeliveryRefund_ID")
    val deliveryRefundServerID: Int,

    @SerializedName("PhotoBase64")
    val fileBase64: String,

    @SerializedName("Name")
    val fileName: String,

    syncStackID: Long?,
) : BaseRequestBody() {
    /**
     * The constructor's syncStackID, possibly null, becomes the overridden base timestamp,
     * serialized under SyncStack_Timestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
