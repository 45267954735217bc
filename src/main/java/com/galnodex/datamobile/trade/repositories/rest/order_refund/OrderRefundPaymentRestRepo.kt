/*
 * Sends one payment of a refund to the server, pointing the payment at the refund's server id only
 * for the duration of the request.
 */
package com.galnodex.datamobile.trade.repositories.rest.order_refund

import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.payment.OrderRefundPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderRefundPaymentRestRepo {

    suspend fun addOrderRefundPayment(orderRefund: OrderRefund, payment: OrderRefundPayment, syncStack_Timestamp: Long? = null) : RestResponse<Boolean> {
        // The body carries the payment object itself, so its docID is swapped for the refund's
        // serverID before the call and restored afterwards. For example, a local docID of 12 and a
        // serverID of 345 send 345 and leave 12 on the object. The refund's serverID is also sent
        // separately as orderRefundServerId.
        val oldDocId = payment.docID
        payment.docID = orderRefund.serverID

        val response = RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.addOrderRefundPayment(
                OrderRefundPaymentRequestBody(
                    orderRefundServerId = orderRefund.serverID,
                    payment = payment,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )

        payment.docID = oldDocId
        return response
    }

}
