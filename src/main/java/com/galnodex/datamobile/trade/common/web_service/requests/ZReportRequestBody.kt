/*
 * Body for Z-report order lines. With no SerializedName, Gson uses the property names as keys, and
 * unset fields default to -967.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

class ZReportRequestBody(
    deviceSn: String,
    var orderID: Int? = -967,
    var orderDetailID: Int? = -967,
    var qty: Double? = -967.0,
    var price: Double? = -967.0,
    var orderDetailServerID: Int? = -967,
    var artCharID: Int? = -967,
) : CommonRequestBody(
    deviceSn = deviceSn,
)
