/*
 * Request body with a delivery refund's server ID and its new pay status ID, sent as
 * DeliveryRefund_ID and PayStatus_ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryRefundPayStatus(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?, @SerializedName("PayStatus_ID") var payStatusServerID: Int?, syncStackID: Long?) : BaseRequestBody() {
    /**
     * A null passed as syncStackID stays null here, because the type allows it.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
