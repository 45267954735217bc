package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderDetail(
    @SerializedName("OrderDetail_ID")
    var orderDetailServerId: Int,
    @SerializedName("Qty")
    var qty: Double,
    @SerializedName("Price")
    var price: Double,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
