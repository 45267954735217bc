/*
 * Request body that carries one refund payment, the server ID of its order refund and a sync-stack
 * timestamp, which Gson writes under the keys OrderRefund_ID, OrderRefundPayment and
 * SyncStack_Timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.payment

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class OrderRefundPaymentRequestBody (
    @SerializedName("OrderRefund_ID")
    var orderRefundServerId: Int = -967,
    @SerializedName("OrderRefundPayment")
    var payment: OrderRefundPayment? = null,

    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp:Long?

): BaseRequestBody() {
    /**
     * Neither alias has a backing field, so Gson writes only the constructor properties, and each
     * name pair reads and writes one value.
     */
    var orderRefundId: Int get() = orderRefundServerId; set(value) { orderRefundServerId = value }
    var orderRefundPayment: OrderRefundPayment? get() = payment; set(value) { payment = value }
}
