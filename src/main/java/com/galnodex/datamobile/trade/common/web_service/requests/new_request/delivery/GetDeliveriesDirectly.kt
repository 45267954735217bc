/*
 * Request body asking the server for deliveries, with optional IDs to exclude sent as one string
 * under ExceptedIds.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class GetDeliveriesDirectly(
    deviceSn: String,
    userId: Int,
    @SerializedName("ExceptedIds") val exceptedIds: String? = null
) : CommonRequestBody(deviceSn, userId)
