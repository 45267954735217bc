/*
 * Holds the body that sets the client notification type of an order refund. The type is sent as a
 * plain Int under ClientNotificationType, beside the refund's server id.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderRefundClientNotificationType(
    @SerializedName("OrderRefund_ID") var orderRefundServerId: Int?,
    @SerializedName("ClientNotificationType") var orderRefundClientNotificationTypeInt: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
