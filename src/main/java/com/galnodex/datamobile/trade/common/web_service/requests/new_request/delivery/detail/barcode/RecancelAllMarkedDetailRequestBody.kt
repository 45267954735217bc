/*
 * Request body naming a delivery detail by server id under DeliveryDetail_ID, together with a sync
 * timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class RecancelAllMarkedDetailRequestBody (
    @SerializedName("DeliveryDetail_ID")
    var deliveryDetailServerId: Int = 0,
    syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * Overrides the BaseRequestBody timestamp with the constructor value, which may be null.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
