package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * The key is DeliveryDetail_ID, singular, while other requests here send DeliveryDetails_ID.
 */
internal class RecancelAllMarkedDetailRequestBody (
    @SerializedName("DeliveryDetail_ID")
    var deliveryDetailId: Int = 0,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
