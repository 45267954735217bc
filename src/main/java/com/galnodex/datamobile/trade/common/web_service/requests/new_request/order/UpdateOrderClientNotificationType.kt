package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * ClientNotificationType is a bare Int code; both IDs may be null.
 */
class UpdateOrderClientNotificationType(
    var Order_ID: Int?,
    var ClientNotificationType: Int?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
