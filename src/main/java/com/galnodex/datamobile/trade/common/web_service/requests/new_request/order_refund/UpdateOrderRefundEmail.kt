package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Sets a refund's email. Each property name is used as its JSON key.
 */
class UpdateOrderRefundEmail(
    var OrderRefund_ID: Int?,
    var Email: String?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
