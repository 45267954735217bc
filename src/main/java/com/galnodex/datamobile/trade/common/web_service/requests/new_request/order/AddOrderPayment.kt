/*
 * Request body that adds a payment to an order; the Gson annotations fix the JSON keys as
 * Order_ID, OrderPayments and SyncStack_Timestamp, whatever the Kotlin property names are.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddOrderPayment(
    @SerializedName("Order_ID")
    var order_ID: Int,
    @SerializedName("OrderPayments")
    var orderPayment: OrderPayment,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
