/*
 * Sets the pay type of a delivery refund. The Int typePay is sent under TypePay alongside the
 * refund's server ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryRefundTypePay(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?, @SerializedName("TypePay") var typePay: Int?, syncStackID: Long?) : BaseRequestBody() {
    /**
     * Takes the caller's syncStackID as the SyncStack_Timestamp value.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
