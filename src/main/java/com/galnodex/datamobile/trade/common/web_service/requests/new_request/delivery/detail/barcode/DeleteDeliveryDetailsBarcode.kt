/*
 * Request body naming one delivery-detail barcode record by its server id, sent under the key
 * ServerID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeleteDeliveryDetailsBarcode (
    @SerializedName("ServerID")
    var deliveryDetailsBarcodeServerId: Int? = null,
    syncStackTimestamp: Long?,
) : BaseRequestBody() {
    /**
     * Copies the constructor argument into the overridden BaseRequestBody property, so Gson writes
     * it under SyncStack_Timestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
