/*
 * Holds the body that assigns a partner to an order refund. Both the refund and the partner are
 * referenced by their server ids.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderRefundPartner(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("Partner_ID") var partnerServerId: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
