/*
 * Holds the body that changes the payment type of an order refund, sent as an Int code under
 * TypePay with the refund's server id.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderRefundTypePay(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("TypePay") var orderRefundTypePay: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
