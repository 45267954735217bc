/*
 * Request body that deletes the order with the given ID and carries the sync timestamp under the
 * key SyncStack_Timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeleteOrder(
    var Order_ID: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
