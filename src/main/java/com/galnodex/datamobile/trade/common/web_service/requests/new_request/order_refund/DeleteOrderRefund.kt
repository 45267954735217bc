package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Identifies the refund to delete. Property names are the JSON keys, so keep them as they are.
 */
class DeleteOrderRefund(
    var OrderRefund_ID: Int?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
