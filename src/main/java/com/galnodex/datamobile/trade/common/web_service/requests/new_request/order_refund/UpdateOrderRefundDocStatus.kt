package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Sets a refund's document status by ID. Property names are the JSON keys.
 */
class UpdateOrderRefundDocStatus(
    var OrderRefund_ID: Int?,
    var DocStatus_ID: Int?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
