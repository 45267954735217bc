package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Attaches a photo to a delivery refund. The image is sent inline as a Base64 string.
 */
class AddDeliveryRefundPhoto(
    @SerializedName("DeliveryRefund_ID")
    val deliveryRefundId: Int,

    @SerializedName("PhotoBase64")
    val photoBase64: String,

    @SerializedName("Name")
    val name: String,

    override var SyncStack_Timestamp: Long?,
) : BaseRequestBody()
