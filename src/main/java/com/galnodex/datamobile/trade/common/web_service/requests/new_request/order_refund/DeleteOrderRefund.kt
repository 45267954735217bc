/*
 * Holds the request body that deletes an order refund. It carries only the refund's server id and
 * the sync stack timestamp, both nullable.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeleteOrderRefund(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
