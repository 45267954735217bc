package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Sends only the refund id and new status id, plus the timestamp.
 */
class UpdateDeliveryRefundDocStatus(
    var DeliveryRefund_ID: Int?, var DocStatus_ID: Int?, override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
