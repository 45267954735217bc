/*
 * Holds the body that replaces the comment text of an order refund, keyed by the refund's server
 * id, with the sync stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderRefundComment(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("Comment") var orderRefundComment: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
