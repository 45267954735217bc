/*
 * Gson request body pairing one refund detail with its parent refund's server id and a sync-stack
 * timestamp, built on BaseRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.OrderRefundDetailRestObject

/**
 * orderRefundServerId is nullable; Gson by default omits null fields from the JSON it writes.
 */
data class AddOrderRefundDetailRequestBody(
    @SerializedName("OrderRefund_ID")
    var orderRefundServerId: Int?,
    @SerializedName("OrderRefundDetails")
    var detail: OrderRefundDetailRestObject,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
