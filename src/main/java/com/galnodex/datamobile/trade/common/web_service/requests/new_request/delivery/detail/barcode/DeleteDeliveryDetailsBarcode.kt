package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * A null ServerID is left out by Gson unless nulls are serialized.
 */
internal class DeleteDeliveryDetailsBarcode (
    @SerializedName("ServerID")
    var deliveryDetailsBarcodeServerId: Int? = null,
    override var SyncStack_Timestamp: Long?,
) : BaseRequestBody()
