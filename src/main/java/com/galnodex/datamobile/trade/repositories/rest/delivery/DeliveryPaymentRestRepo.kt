/*
 * Sends one payment for a delivery to the server and returns the server's Boolean answer wrapped
 * in a RestResponse.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryPaymentRestRepo {

    /**
     * The body is built only from the arguments, with no device or user id taken from Core, and a
     * null syncStack_Timestamp is forwarded as is.
     */
    suspend fun addDeliveryPayment(deliveryID: Int, payment: DeliveryPayment, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val body = DeliveryPaymentRequestBody(deliveryID, payment, syncStack_Timestamp)
        return RestHelper<Boolean>().sendRequest(Webservice.retrofitApi.addDeliveryPayment(body))
    }

}
