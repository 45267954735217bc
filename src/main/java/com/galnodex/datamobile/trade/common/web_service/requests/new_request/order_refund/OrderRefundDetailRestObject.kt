package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

/**
 * One refund detail row. SerializedName fixes the JSON keys, so the properties can be renamed
 * freely. Unlike the request bodies, it has no SyncStack_Timestamp.
 */
class OrderRefundDetailRestObject constructor(
    @SerializedName("ID") var ID: Int,
    @SerializedName("Qty") var Qty: Double,
    @SerializedName("Price") var Price: Double,
    @SerializedName("ArtChar_ID") var ArtChar_ID: Int,
    @SerializedName("OrderRefund_ID") var OrderRefund_ID: Int,
    @SerializedName("IsDeleted") var IsDeleted: Boolean,
    @SerializedName("IsUpdated") var IsUpdated: Boolean,
) {
}
