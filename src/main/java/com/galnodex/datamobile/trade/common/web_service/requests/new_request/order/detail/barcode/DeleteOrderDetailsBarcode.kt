/*
 * Sends a barcode's server ID under key ServerID plus a DataMatrix string, both null by default;
 * device and user IDs go to CommonRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class DeleteOrderDetailsBarcode(
    @SerializedName("ServerID")
    var orderDetailsBarcode_ID: Int? = null,
    @SerializedName("DataMatrix")
    var dataMatrix: String? = null,
    mDeviceID: String = "",
    userId: Int = -1,
    @SerializedName("SyncStack_Timestamp") var syncStackTimestamp: Long?) : CommonRequestBody(deviceSn = mDeviceID, userId = userId) {
    /**
     * Second name for orderDetailsBarcode_ID with no backing field, so the JSON holds only
     * ServerID.
     */
    var serverID: Int? get() = orderDetailsBarcode_ID; set(value) { orderDetailsBarcode_ID = value }

}
