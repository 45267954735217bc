package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryRefundComment(
    var DeliveryRefund_ID: Int?, var Comment: String?, override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
