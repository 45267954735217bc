/*
 * Request body that records the printed cheque for an order: KKM number and session, cheque number
 * and print date, fiscal number and fiscal reason, plus the sync timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderChequeData(
    var Order_ID: Int?,
    var KKMNumber: String?,
    var KKMSessionNumber: Int?,
    var ChequeNumber: Int?,
    var ChequeDatePrint: String?,
    var FiscalNumber: String?,
    var FiscalReason: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
