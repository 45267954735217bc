package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Both fields are nullable; the caller supplies SyncStack_Timestamp for this deletion.
 */
class DeleteOrderComplexDetail(
    var orderComplexDetail_ID: Int?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
