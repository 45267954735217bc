/*
 * Gson request body that names one delivery refund detail barcode to delete, keyed by its server
 * id, plus the sync stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeleteDeliveryRefundDetailsBarcode(
    @SerializedName("ServerID")
    var deliveryRefundDetailsBarcodeId: Int?=null,
    syncStackTimestamp: Long?,
): BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
