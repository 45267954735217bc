package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * The ID defaults to null. With no SerializedName, Gson uses the name SyncStack_Timestamp as the
 * key.
 */
class DeleteAllOrderRefundDetailsBarcode(
    @SerializedName("OrderRefundDetails_ID")
    var orderRefundDetails_Id: Int? = null,
    deviceSn: String = "",
    userId: Int = -1,
    var SyncStack_Timestamp: Long?
) : CommonRequestBody(deviceSn, userId)
