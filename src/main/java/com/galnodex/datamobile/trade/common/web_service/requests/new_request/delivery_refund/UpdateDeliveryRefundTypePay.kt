package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * TypePay lacks the _ID suffix the status fields use, so keep it as written.
 */
class UpdateDeliveryRefundTypePay(
    var DeliveryRefund_ID: Int?, var TypePay: Int?, override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
