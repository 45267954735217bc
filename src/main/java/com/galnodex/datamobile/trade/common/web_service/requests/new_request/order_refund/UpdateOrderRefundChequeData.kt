/*
 * Holds the body that sends the printed receipt data of an order refund. This covers the register
 * number, session number, cheque number, print date and the fiscal fields. The sync stack
 * timestamp overrides the base property.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Gson uses the annotated keys, so orderRefundFiscalDocumentNumber goes out as FiscalNumber and
 * orderRefundFPD goes out as FiscalReason.
 */
class UpdateOrderRefundChequeData(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("KKMNumber") var orderRefundKkmNumber: String?,
    @SerializedName("KKMSessionNumber") var orderRefundKkmSessionNumber: Int?,
    @SerializedName("ChequeNumber") var orderRefundChequeNumber: Int?,
    @SerializedName("ChequeDatePrint") var orderRefundChequeDatePrint: String?,
    @SerializedName("FiscalNumber") var orderRefundFiscalDocumentNumber: String?,
    @SerializedName("FiscalReason") var orderRefundFPD: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
    /**
     * This is an alias without a backing field, so it adds no JSON key and only reads and writes
     * orderRefundKkmNumber.
     */
    var KKMNumber: String? get() = orderRefundKkmNumber; set(value) { orderRefundKkmNumber = value }
    /**
     * This is another unserialized alias, for orderRefundKkmSessionNumber.
     */
    var KKMSessionNumber: Int? get() = orderRefundKkmSessionNumber; set(value) { orderRefundKkmSessionNumber = value }

}
