package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Sets the client notification type of a refund. Property names are the JSON keys.
 */
class UpdateOrderRefundClientNotificationType(
    var OrderRefund_ID: Int?,
    var ClientNotificationType: Int?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
