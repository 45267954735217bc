package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Explicit key names keep "Order_ID" and "Partner_ID" if the properties are renamed; the timestamp
 * has none.
 */
class UpdateOrderPartner(@SerializedName("Order_ID") var Order_ID: Int?,
                         @SerializedName("Partner_ID")var Partner_ID: Int?,
    override var syncStack_Timestamp: Long?): BaseRequestBody()
