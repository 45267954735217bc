/*
 * Posts a prepayment amount for a user together with this device's id, and returns the server's
 * Boolean result as a RestResponse.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPrepaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryPrepaymentRestRepo {

    /**
     * userId comes from the caller rather than Core.currentUser, and value is passed through
     * without rounding or validation.
     */
    suspend fun addDeliveryPrepayment(userId: Int, value: Double): RestResponse<Boolean> {
        val body = DeliveryPrepaymentRequestBody(Core.deviceID, userId, value)
        return RestHelper<Boolean>().sendRequest(Webservice.retrofitApi.addDeliveryPrepayment(body))
    }

}
