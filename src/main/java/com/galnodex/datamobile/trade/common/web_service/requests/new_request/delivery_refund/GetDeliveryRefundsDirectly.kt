/*
 * Request body for fetching delivery refunds, with an optional ExceptedIds string.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * exceptedIds defaults to null, so callers may leave it out, and deviceSn and userId go to
 * CommonRequestBody.
 */
class GetDeliveryRefundsDirectly(
    deviceSn: String,
    userId: Int,

    @SerializedName("ExceptedIds")
    val exceptedIds: String? = null

) : CommonRequestBody(deviceSn, userId)
