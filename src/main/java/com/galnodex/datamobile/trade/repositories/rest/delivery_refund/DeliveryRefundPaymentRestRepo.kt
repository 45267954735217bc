/*
 * Sends a refund payment to the server through two addDeliveryRefundPayment overloads. Both build
 * the same DeliveryRefundPaymentRequestBody and return RestResponse<Boolean>. They differ only in
 * where the refund id comes from: an explicit nullable id, or DeliveryRefund.serverID.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery_refund

import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.payment.DeliveryRefundPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryRefundPaymentRestRepo {

    suspend fun addDeliveryRefundPayment(
        deliveryRefund_ID: Int?,
        deliveryRefundPayment: DeliveryRefundPayment,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // The arguments are positional, so the order must be refund id, payment, then timestamp. A
        // null refund id is passed on without a check.
        val body = DeliveryRefundPaymentRequestBody(
            deliveryRefund_ID,
            deliveryRefundPayment,
            syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.addDeliveryRefundPayment(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun addDeliveryRefundPayment(
        payment: DeliveryRefundPayment,
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // The refund id is read from deliveryRefund.serverID at call time, so the refund must
        // already have its server id.
        val body = DeliveryRefundPaymentRequestBody(
            deliveryRefund.serverID,
            payment,
            syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.addDeliveryRefundPayment(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }
}
