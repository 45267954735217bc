package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Finishes a refund. DateFinish is passed through as a string and is not parsed here.
 */
class FinishOrderRefund(
    var OrderRefund_ID: Int?,
    var DateFinish: String?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
