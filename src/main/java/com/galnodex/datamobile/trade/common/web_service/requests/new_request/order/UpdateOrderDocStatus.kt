/*
 * Request body that changes an order's document status, passing the order ID and the status ID
 * with the sync timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderDocStatus(
    var Order_ID: Int?,
    var DocStatus_ID: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
