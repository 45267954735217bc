/*
 * Every numeric field defaults to -967 or -967.0 when omitted, and each can also be set to null;
 * deviceSn is not stored here but only passed to CommonRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail

import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class OrderDetailRequestBody(
    deviceSn: String,
    var orderID: Int? = -967,
    var orderDetailID: Int? = -967,
    var qty: Double? = -967.0,
    var price: Double? = -967.0,
    var orderDetailServerID: Int? = -967,
    var artCharID: Int? = -967) : CommonRequestBody(deviceSn = deviceSn) {
}
