/*
 * Request body that sets the client notification type of an order; the type travels as a bare
 * nullable Int code beside the order ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderClientNotificationType(
    var Order_ID: Int?,
    var ClientNotificationType: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
