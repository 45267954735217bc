/*
 * Gson request body linking barcode data to a refund detail by its server id and ArtChar_ID. The
 * user values are not stored here; they go straight to CommonRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData

class AddOrderRefundDetailsBarcode(
    @SerializedName("OrderRefundDetails_ID")
    val orderRefundDetailsServerId: Int,
    @SerializedName("ArtChar_ID")
    val artCharId: Int,
    @SerializedName("BarcodeData")
    val barcodeData: BarcodeData?,
    user_id: String = "",
    userId: Int = -1,
    @SerializedName("SyncStack_Timestamp")
    var syncStack_Timestamp: Long?) : CommonRequestBody(user_id, userId) {
    /**
     * This alias has no backing field, so Gson never writes the id twice.
     */
    val orderRefundDetailsId: Int get() = orderRefundDetailsServerId
}
