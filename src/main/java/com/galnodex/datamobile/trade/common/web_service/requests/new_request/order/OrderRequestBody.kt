package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * orderServerID and userServerId default to -967 rather than null; deviceSn and userId go to
 * CommonRequestBody.
 */
class OrderRequestBody(
    deviceSn: String,
    userId: Int,
    var order: Order? = null,
    var orderServerID: Int? = -967,
    var userServerId: Int? = -967
) : CommonRequestBody(deviceSn, userId)
