/*
 * Request body that attaches a Base64-encoded, named photo to the delivery with the given server
 * ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddDeliveryPhoto(
    @SerializedName("Delivery_ID") val deliveryServerID: Int,
    @SerializedName("PhotoBase64") val photoBase64: String,
    @SerializedName("Name") val name: String,
    syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * The nullable constructor timestamp is copied into the overridden base property, which the
     * annotation serializes under this key.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
