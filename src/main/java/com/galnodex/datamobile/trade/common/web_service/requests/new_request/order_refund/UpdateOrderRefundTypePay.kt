package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Sets a refund's pay type. Property names are the JSON keys.
 */
class UpdateOrderRefundTypePay(
    var OrderRefund_ID: Int?,
    var TypePay: Int?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
