/*
 * Links an order detail ID and ArtChar_ID to nullable BarcodeData; the device ID and user ID,
 * defaulting to an empty string and -1, go to CommonRequestBody, and the timestamp has no default,
 * so each caller must pass it, even as null.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData

class AddOrderDetailsBarcode(
    @SerializedName("OrderDetails_ID")
    val mOrderDetails_ID: Int,
    @SerializedName("ArtChar_ID")
    val artChar_ID: Int,
    @SerializedName("BarcodeData")
    val barcodeData: BarcodeData?,
    mDeviceID: String = "",
    userId: Int = -1,
    @SerializedName("SyncStack_Timestamp")
    var syncStackTimestamp: Long?,
) : CommonRequestBody(deviceSn = mDeviceID, userId = userId)
