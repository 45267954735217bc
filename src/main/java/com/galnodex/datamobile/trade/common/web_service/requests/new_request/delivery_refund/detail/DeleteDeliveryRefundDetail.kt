/*
 * Deletes one delivery refund line by its DeliveryRefundDetail_ID. Unlike the add request, it
 * carries no parent refund ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeleteDeliveryRefundDetail(
    @SerializedName("DeliveryRefundDetail_ID") var deliveryRefundDetailId: Int?,
    syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * Filled from syncStackTimestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
