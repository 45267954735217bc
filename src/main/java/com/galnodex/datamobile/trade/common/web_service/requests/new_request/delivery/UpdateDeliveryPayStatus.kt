package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Property names double as JSON keys, so renaming them changes the payload.
 */
class UpdateDeliveryPayStatus(
    var Delivery_ID: Int,
    var PayStatus_ID: Int,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
