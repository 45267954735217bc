/*
 * Describes one delivery refund line as Gson maps it: server ID, quantity, price, sale sum and
 * percent, NDS and the ArtChar_ID reference. Every field is nullable.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail

import com.google.gson.annotations.SerializedName

class DeliveryRefundDetailRequest(
    @SerializedName("ID") var serverID: Int?,
    @SerializedName("Qty") var qty: Double?,
    @SerializedName("Price") var price: Double?,
    @SerializedName("SumOfSale") var sumOfSale: Double?,
    @SerializedName("PercentOfSale") var percentOfSale: Double?,
    @SerializedName("NDS") var nds: Int?,
    @SerializedName("ArtChar_ID") var artCharId: Int?)
