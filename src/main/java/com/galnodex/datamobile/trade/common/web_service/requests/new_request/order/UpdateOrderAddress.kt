package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Address may be null; the request carries the caller's SyncStack_Timestamp.
 */
class UpdateOrderAddress(
    var Order_ID: Int?,
    var Address: String?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
