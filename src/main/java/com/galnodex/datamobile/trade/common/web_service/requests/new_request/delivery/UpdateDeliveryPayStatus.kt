/*
 * Request body that sets a delivery's pay status ID and carries the sync-stack timestamp through
 * the overridden base property.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryPayStatus(
    @SerializedName("Delivery_ID") var deliveryId: Int,
    @SerializedName("PayStatus_ID") var payStatusId: Int,
    syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * Initialized from the constructor argument, which may be null.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
