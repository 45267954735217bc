package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * SyncStack_Timestamp is a plain property here, not an override. It has no default, so callers
 * skipping deviceSn or userId must name it.
 */
class DeleteAllOrderDetailsBarcode(
    @SerializedName("OrderDetails_ID")
    var orderDetails_Id: Int? = null,
    deviceSn: String = "",
    userId: Int = -1,
    var SyncStack_Timestamp: Long?
) : CommonRequestBody(deviceSn = deviceSn, userId = userId) {
}
