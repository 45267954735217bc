/*
 * Gson request body naming one refund-detail barcode by server id and DataMatrix string, both
 * nullable and null by default.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class DeleteOrderRefundDetailsBarcode(
    @SerializedName("ServerID")
    var orderRefundDetailsBarcodeId: Int? = null,
    @SerializedName("DataMatrix")
    var dataMatrix: String? = null,
    user_id: String = "",
    userId: Int = -1,
    @SerializedName("SyncStack_Timestamp") var syncStack_Timestamp: Long?
) : CommonRequestBody(user_id, userId) {
    /**
     * This accessor reads and writes orderRefundDetailsBarcodeId and has no backing field, so only
     * "ServerID" is serialized.
     */
    var serverID: Int? get() = orderRefundDetailsBarcodeId; set(value) { orderRefundDetailsBarcodeId = value }

}
