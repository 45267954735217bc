package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * The key string is sent verbatim, so renaming the property leaves the JSON unchanged.
 */
internal class RecancelMarkedDetailRequestBody (
    @SerializedName("DeliveryDetailBarocde_ID")
    var deliveryDetailBarcodeId: Int = 0,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
