package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * These properties have no SerializedName, so Gson uses each property name as its JSON key and
 * renaming one changes the request.
 */
class CreateOrderRefundRequestBody(
    var Order_ID: Int?,
    var User_ID: Int?,
    var Date: String?,
    var FiscalTags: String?,
    override var SyncStack_Timestamp: Long?) : BaseRequestBody(){
}
