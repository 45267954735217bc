package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderEmail(var Order_ID: Int?, var Email: String?, override var SyncStack_Timestamp: Long?):
    BaseRequestBody()
