/*
 * Holds the body that changes the address of an order refund, identified by its server id, along
 * with the sync stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Every field is nullable, so any of them can be left unset.
 */
class UpdateOrderRefundAddress(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("Address") var orderRefundAddress: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
