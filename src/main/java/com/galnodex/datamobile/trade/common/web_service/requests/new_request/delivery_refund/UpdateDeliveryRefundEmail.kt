/*
 * Carries an email address for a delivery refund to the server. Gson writes the property
 * emailAddress under the key Email.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDeliveryRefundEmail(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?, @SerializedName("Email") var emailAddress: String?, syncStackID: Long?) : BaseRequestBody() {
    /**
     * Overrides the base class's timestamp so that the value passed as syncStackID goes out as
     * SyncStack_Timestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
