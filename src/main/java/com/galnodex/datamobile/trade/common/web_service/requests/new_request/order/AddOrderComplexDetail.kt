/*
 * Request body that attaches one complex detail object to an order detail, which is identified by
 * its server-side ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddOrderComplexDetail(
    var orderDetailServerID: Int,
    var orderComplexDetail: OrderComplexDetail
) : BaseRequestBody()
