/*
 * Wraps one delivery refund document that Gson reads from the JSON key "DeliveryRefund" of a
 * service response.
 */
package com.galnodex.datamobile.trade.common.web_service.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject

class GetDeviceDeliveryRefundDoc(

    @SerializedName("DeliveryRefund")
    var deliveryRefundDoc: DeliveryRefundXMLObject

)
