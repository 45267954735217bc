/*
 * Request body that sends a delivery refund's new comment. Gson writes it under the keys
 * DeliveryRefund_ID and Comment.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryRefundComment(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?, @SerializedName("Comment") var comment: String?, syncStackID: Long?) : BaseRequestBody() {
    /**
     * The plain constructor parameter syncStackID is stored only here, overriding the base
     * property so that it serializes as SyncStack_Timestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
