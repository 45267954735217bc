/*
 * Holds the body that sets the document status of an order refund. The status is given by its
 * server id under DocStatus_ID, not by a name.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderRefundDocStatus(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("DocStatus_ID") var orderRefundDocStatusServerId: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
