package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Sets a refund's address. Each property name doubles as its JSON key.
 */
class UpdateOrderRefundAddress(
    var OrderRefund_ID: Int?,
    var Address: String?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
