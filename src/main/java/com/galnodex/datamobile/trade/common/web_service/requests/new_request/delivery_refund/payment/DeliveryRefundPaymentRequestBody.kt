/*
 * Gson request body with the same three JSON keys as AddDeliveryRefundPayment, except that the
 * refund id and payment have defaults, so a caller can supply only the timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.payment

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeliveryRefundPaymentRequestBody(
    @SerializedName("DeliveryRefund_ID")
    var deliveryRefund_ID: Int? = -967,
    @SerializedName("DeliveryRefundPayment")
    var deliveryRefundPayment: DeliveryRefundPayment? = null,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
