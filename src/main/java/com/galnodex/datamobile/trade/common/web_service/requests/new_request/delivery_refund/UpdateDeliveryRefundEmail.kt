package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Property names double as the wire keys, so keep their spelling as written.
 */
class UpdateDeliveryRefundEmail(
    var DeliveryRefund_ID: Int?, var Email: String?, override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
