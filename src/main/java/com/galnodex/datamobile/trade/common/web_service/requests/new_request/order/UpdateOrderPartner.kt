package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Explicit key names keep "Order_ID", "Partner_ID" and "SyncStack_Timestamp" if the properties are
 * renamed.
 */
class UpdateOrderPartner(@SerializedName("Order_ID") var Order_ID: Int?,
                         @SerializedName("Partner_ID")var Partner_ID: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?): BaseRequestBody()
