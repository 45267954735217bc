/*
 * Wraps a single delivery document that Gson reads from the JSON key "Delivery" of a service
 * response.
 */
package com.galnodex.datamobile.trade.common.web_service.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject

class GetDeviceDeliveryDoc(

    @SerializedName("Delivery")
    var deliveryDoc: DeliveryXMLObject

)
