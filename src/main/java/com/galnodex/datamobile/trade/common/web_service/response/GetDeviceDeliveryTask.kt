/*
 * Wraps one delivery task that Gson reads from the JSON key "DeliveryTask" of a service response.
 */
package com.galnodex.datamobile.trade.common.web_service.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.DeliveryTask

class GetDeviceDeliveryTask(
    @SerializedName("DeliveryTask")
    var deliveryTask: DeliveryTask
)
