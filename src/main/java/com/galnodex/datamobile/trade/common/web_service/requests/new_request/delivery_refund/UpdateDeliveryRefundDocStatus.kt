/*
 * Gson request body that sends a new document status for a delivery refund, pairing the refund's
 * server ID with the status ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryRefundDocStatus(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?, @SerializedName("DocStatus_ID") var docStatusServerID: Int?, syncStackID: Long?) : BaseRequestBody() {
    /**
     * Seeded from syncStackID, which is not a property itself and so is never serialized under its
     * own name.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
