/*
 * Wraps the list of delivery documents that Gson reads from the JSON key "Deliveries" of a service
 * response.
 */
package com.galnodex.datamobile.trade.common.web_service.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject

class GetDeviceDeliveryDocs(

    @SerializedName("Deliveries")
    var deliveryDocs: List<DeliveryXMLObject>

)
