/*
 * Plain holder with no serialization annotations; only deviceSn, which defaults to an empty
 * string, is stored.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail

import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail

class OrderDetailRefundRequestBody(
    var deviceSn: String? = "",
    orderRefundId: Int = -967,
    orderDetail: OrderRefundDetail? = null
)
