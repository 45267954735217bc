package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Sets a refund's partner by ID. Property names are the JSON keys.
 */
class UpdateOrderRefundPartner(
    var OrderRefund_ID: Int?,
    var Partner_ID: Int?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
