/*
 * Gson request body that nests an OrderRefundDetailRequestBody under "OrderRefundDetails" and
 * overrides the BaseRequestBody sync-stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderRefundDetail(
    @SerializedName("OrderRefundDetails")
    var orderRefundDetailRequestBody: OrderRefundDetailRequestBody,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
