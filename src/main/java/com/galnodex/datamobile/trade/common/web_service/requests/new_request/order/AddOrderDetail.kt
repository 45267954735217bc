/*
 * Request body that adds one order detail to the order with the given ID; data class equality
 * compares both fields.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

data class AddOrderDetail(
    var orderID: Int,
    var detail: OrderDetail
) : BaseRequestBody()
