package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail

import com.google.gson.annotations.SerializedName

/**
 * The changed values of one refund detail, under the same keys as OrderRefundDetailRestObject.
 */
data class OrderRefundDetailRequestBody(
    @SerializedName("ID")
    var orderRefundDetailServerID: Int,
    @SerializedName("Qty")
    var orderRefundDetailQuantity: Double,
    @SerializedName("Price")
    var orderRefundDetailPrice: Double,
    @SerializedName("ArtChar_ID")
    var orderRefundDetailArtCharServerID: Int,
)
