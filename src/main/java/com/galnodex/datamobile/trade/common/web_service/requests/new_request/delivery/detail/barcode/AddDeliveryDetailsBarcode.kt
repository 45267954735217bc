/*
 * Request body that attaches one BarcodeData object to a delivery detail, named by its server id.
 * The detail id and barcode are read-only once built.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddDeliveryDetailsBarcode (
    @SerializedName("DeliveryDetails_ServerID")
    val deliveryDetailsServerId: Int,
    @SerializedName("BarcodeData")
    val barcode: BarcodeData,
    syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * Set from the plain constructor parameter, so the annotated override of the BaseRequestBody
     * property holds whatever the caller passed, null included.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
