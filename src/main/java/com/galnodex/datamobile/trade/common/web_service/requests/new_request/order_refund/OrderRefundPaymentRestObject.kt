/*
 * Wraps one OrderRefundPayment object for a refund, so Gson writes it as a nested object under
 * OrderRefundPayment next to the refund id.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Unlike the other bodies in this package, syncStack_Timestamp here has no SerializedName
 * annotation in this class.
 */
class OrderRefundPaymentRestObject constructor(
    @SerializedName("OrderRefund_ID") var orderRefund_Id: Int,
    @SerializedName("OrderRefundPayment") var orderRefundPayment: OrderRefundPayment,
    override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
