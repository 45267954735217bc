/*
 * Adds one line to a delivery refund. The body holds the refund's server ID plus a single
 * DeliveryRefundDetailRequest, which Gson nests as one object, not an array, under
 * DeliveryRefundDetails.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddDeliveryRefundDetail(
    @SerializedName("DeliveryRefund_ID") var docServerId: Int?,
    @SerializedName("DeliveryRefundDetails") var detail:
    DeliveryRefundDetailRequest,
    syncStackTimestamp: Long?,
) : BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
