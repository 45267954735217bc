/*
 * Gson request body carrying one refund detail id, user values forwarded to CommonRequestBody, and
 * a sync-stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * syncStack_Timestamp has no default and follows defaulted parameters, so callers must pass it by
 * name or pass every argument.
 */
class DeleteAllOrderRefundDetailsBarcode(
    @SerializedName("OrderRefundDetails_ID")
    var orderRefundDetailsId: Int? = null,
    user_id: String = "",
    userId: Int = -1,
    @SerializedName("SyncStack_Timestamp") var syncStack_Timestamp: Long?
) : CommonRequestBody(user_id, userId)
