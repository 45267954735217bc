/*
 * Request body that asks for a single delivery task by its ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * deviceSn and userId go unchanged to CommonRequestBody, and only DeliveryTask_ID is added here.
 */
class GetDeliveryTaskDirectly(
    deviceSn: String,
    userId: Int,

    @SerializedName("DeliveryTask_ID")
    val deliveryTaskId: Int,

    ) : CommonRequestBody(deviceSn, userId)
