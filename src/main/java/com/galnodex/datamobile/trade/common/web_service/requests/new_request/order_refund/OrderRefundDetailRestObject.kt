/*
 * Describes one order refund line for Gson, with quantity, price, the ArtChar_ID reference, the
 * owning refund id and IsDeleted and IsUpdated flags.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

/**
 * All fields are non-null, and unlike the request bodies this class does not extend
 * BaseRequestBody.
 */
class OrderRefundDetailRestObject constructor(
    @SerializedName("ID") var serverID: Int,
    @SerializedName("Qty") var qty: Double,
    @SerializedName("Price") var price: Double,
    @SerializedName("ArtChar_ID") var artCharID: Int,
    @SerializedName("OrderRefund_ID") var orderRefundID: Int,
    @SerializedName("IsDeleted") var is_deleted: Boolean,
    @SerializedName("IsUpdated") var is_updated: Boolean,
) {
}
