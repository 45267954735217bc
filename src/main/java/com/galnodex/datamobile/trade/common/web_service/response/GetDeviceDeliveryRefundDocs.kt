/*
 * Wraps the list of delivery refund documents that Gson reads from the JSON key "DeliveryRefunds"
 * of a service response.
 */
package com.galnodex.datamobile.trade.common.web_service.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject

class GetDeviceDeliveryRefundDocs(

    @SerializedName("DeliveryRefunds")
    var deliveryRefundDocs: List<DeliveryRefundXMLObject>

)
