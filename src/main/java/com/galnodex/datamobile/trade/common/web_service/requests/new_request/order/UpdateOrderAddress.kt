/*
 * Request body that replaces an order's address; the order ID, the new address and the sync
 * timestamp are all nullable.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderAddress(
    var Order_ID: Int?,
    var Address: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
