/*
 * Request body fetching a single delivery by its ID, along with the device serial and user ID
 * passed to CommonRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class GetDeliveryDirectly(
    deviceSn: String,
    userId: Int,
    @SerializedName("Delivery_ID") val deliveryId: Int,
) : CommonRequestBody(deviceSn, userId)
