/*
 * Sends an edited delivery refund line. The line is identified by the ID inside its
 * DeliveryRefundDetailRequest rather than by a separate top-level field.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryRefundDetail(
    @SerializedName("DeliveryRefundDetail") var detail:
    DeliveryRefundDetailRequest,
    syncStackTimestamp: Long?,
) : BaseRequestBody() {
    /**
     * Serialized beside DeliveryRefundDetail as SyncStack_Timestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
