package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderPhone(var Order_ID: Int?, var Phone: String?, override var SyncStack_Timestamp: Long?):
    BaseRequestBody()
