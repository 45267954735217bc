/*
 * Request body naming a single delivery-detail barcode record by server id, together with a sync
 * timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class RecancelMarkedDetailRequestBody (
    @SerializedName("DeliveryDetailBarocde_ID")
    var deliveryDetailBarcodeServerId: Int = 0,
    syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * Overridden from BaseRequestBody and filled from the constructor argument, which may be null.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
