/*
 * Gson request body naming one refund detail by its server id, sent as "OrderRefundDetail_ID",
 * plus the BaseRequestBody sync-stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeleteOrderRefundDetail(
    @SerializedName("OrderRefundDetail_ID")
    var refundDetailServerID: Int,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
