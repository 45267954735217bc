package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Cheque and fiscal data for a refund. Every field is nullable, and each property name is its JSON
 * key.
 */
class UpdateOrderRefundChequeData(
    var OrderRefund_ID: Int?,
    var KKMNumber: String?,
    var KKMSessionNumber: Int?,
    var ChequeNumber: Int?,
    var ChequeDatePrint: String?,
    var FiscalNumber: String?,
    var FiscalReason: String?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
