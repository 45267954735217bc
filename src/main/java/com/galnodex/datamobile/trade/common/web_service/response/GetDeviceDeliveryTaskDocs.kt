/*
 * Wraps a list of delivery tasks read from the JSON key "DeliveryTask", the same key the
 * single-task wrapper uses.
 */
package com.galnodex.datamobile.trade.common.web_service.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.DeliveryTask

class GetDeviceDeliveryTaskDocs(

    @SerializedName("DeliveryTask")
    var deliveryTaskDocs: List<DeliveryTask>

)
