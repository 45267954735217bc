/*
 * Request body that asks for a single delivery refund by its ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * deviceSn and userId go unchanged to CommonRequestBody, and only DeliveryRefund_ID is added here.
 */
class GetDeliveryRefundDirectly(
    deviceSn: String,
    userId: Int,

    @SerializedName("DeliveryRefund_ID")
    val deliveryRefundId: Int,

) : CommonRequestBody(deviceSn, userId)
