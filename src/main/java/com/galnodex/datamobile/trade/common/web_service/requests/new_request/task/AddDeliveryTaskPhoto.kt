package com.galnodex.datamobile.trade.common.web_service.requests.new_request.task

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * All fields are required. The photo travels as a Base64 string inside the JSON body, so payload
 * grows with image size.
 */
class AddDeliveryTaskPhoto (
    @SerializedName("DeliveryTask_ID")
    val deliveryTaskId: Int,
    @SerializedName("PhotoBase64")
    val photoBase64: String,
    @SerializedName("Name")
    val name: String,

    override var SyncStack_Timestamp:Long?

    ): BaseRequestBody()
