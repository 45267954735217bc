/*
 * Gson request body that adds a payment to a delivery refund by pairing the refund id with a
 * DeliveryRefundPayment object and the sync stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.payment

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddDeliveryRefundPayment(
    @SerializedName("DeliveryRefund_ID")
    var DeliveryRefund_ID: Int?,
    @SerializedName("DeliveryRefundPayment")
    var DeliveryRefundPayment: DeliveryRefundPayment?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
