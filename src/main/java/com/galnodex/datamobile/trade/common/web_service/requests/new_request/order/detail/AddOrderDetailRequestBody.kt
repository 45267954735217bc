package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Order_ID is non-null here, and "OrderDetails" is plural although it wraps a single OrderDetail.
 */
class AddOrderDetailRequestBody(
    @SerializedName("Order_ID") var orderId: Int,
    @SerializedName("OrderDetails") var orderDetail: OrderDetail,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
