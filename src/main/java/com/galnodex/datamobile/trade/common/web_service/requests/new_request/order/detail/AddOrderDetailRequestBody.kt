/*
 * Sends one OrderDetail under key OrderDetails with its Order_ID; the constructor's timestamp
 * initialises the overridden base property.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddOrderDetailRequestBody(
    @SerializedName("Order_ID") var order_ID: Int,
    @SerializedName("OrderDetails") var orderDetail: OrderDetail,
    syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * Alias with no backing field, so Gson never writes it; reads and writes go straight to
     * order_ID.
     */
    var orderId: Int get() = order_ID; set(value) { order_ID = value }
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
