/*
 * Request body giving a delivery detail id and a cancelled quantity as a whole number, on top of
 * the shared fields of BaseRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * The timestamp parameter has no default, so every caller must pass it, even as null.
 */
class UpdateCancelDeliveryDetailRequestBody (
    @SerializedName("DeliveryDetails_ID")
    var DeliveryDetails_ID: Int = 0,

    @SerializedName("QtyCanceled")
    var qtyCanceled: Int = 0,

    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
): BaseRequestBody()
