/*
 * Holds the body that marks an order refund finished, with its server id and a finish date that is
 * sent as an already formatted string.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * A null field is left out of the JSON by Gson's default settings.
 */
class FinishOrderRefund(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("DateFinish") var orderRefundDateFinish: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
