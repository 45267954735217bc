/*
 * Gson request body that links a barcode and an article characteristic id to one delivery refund
 * detail line, and carries the sync stack timestamp that BaseRequestBody declares.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddDeliveryRefundDetailsBarcode(
    @SerializedName("DeliveryRefundDetails_ID")
    val deliveryRefundDetailsId: Int,
    @SerializedName("BarcodeData")
    val barcode: BarcodeData,
    @SerializedName("ArtChar_ID")
    val artCharId: Int,
    syncStackTimestamp: Long?,
): BaseRequestBody() {
    /**
     * The constructor takes the timestamp as a plain parameter, so this override is its only
     * stored copy.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
