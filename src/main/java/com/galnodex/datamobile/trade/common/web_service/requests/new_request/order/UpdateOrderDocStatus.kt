package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * DocStatus_ID is a bare Int; both fields may be null.
 */
class UpdateOrderDocStatus(
    var Order_ID: Int?,
    var DocStatus_ID: Int?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
