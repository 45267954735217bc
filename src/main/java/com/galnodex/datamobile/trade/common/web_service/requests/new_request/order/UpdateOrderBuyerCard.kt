/*
 * Request body that links a buyer card to an order by their IDs, with the sync timestamp sent
 * under SyncStack_Timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderBuyerCard(
    var Order_ID: Int?,
    var BuyerCard_ID: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
