package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * PayStatus_ID is separate from DocStatus_ID, and each has its own request body.
 */
class UpdateDeliveryRefundPayStatus(
    var DeliveryRefund_ID: Int?, var PayStatus_ID: Int?, override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
