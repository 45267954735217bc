package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * ServerID and DataMatrix both default to null. The timestamp has no default and follows defaulted
 * parameters, so it needs a named argument when they are skipped.
 */
class DeleteOrderDetailsBarcode(
    @SerializedName("ServerID")
    var serverID: Int? = null,
    @SerializedName("DataMatrix")
    var dataMatrix: String? = null,
    deviceSn: String = "",
    userId: Int = -1,
    var SyncStack_Timestamp: Long?
) : CommonRequestBody(deviceSn = deviceSn, userId = userId) {
}
