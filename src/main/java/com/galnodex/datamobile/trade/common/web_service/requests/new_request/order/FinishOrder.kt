/*
 * Request body that marks an order finished, sending its ID and finish date string along with the
 * sync timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class FinishOrder(
    var Order_ID: Int?,
    var DateFinish: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
