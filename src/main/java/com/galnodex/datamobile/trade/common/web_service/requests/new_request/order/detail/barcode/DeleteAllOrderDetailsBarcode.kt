/*
 * Names one order detail by OrderDetails_ID, which is null by default; the device ID and user ID,
 * defaulting to an empty string and -1, go to CommonRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class DeleteAllOrderDetailsBarcode(
    @SerializedName("OrderDetails_ID")
    var orderDetails_ID: Int? = null,
    mDeviceID: String = "",
    userId: Int = -1,
    @SerializedName("SyncStack_Timestamp") var syncStackTimestamp: Long?) : CommonRequestBody(deviceSn = mDeviceID, userId = userId) {
}
