/*
 * Assigns a delivery task to a user, sent as DeliveryTask_ID and User_ID. There are no defaults,
 * so callers must pass both IDs.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.task

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class TakeDeliveryTask (
    @SerializedName("DeliveryTask_ID")
    var deliveryTask_ID: Int,
    @SerializedName("User_ID")
    var newLogist_ID: Int) : BaseRequestBody()
