/*
 * Sends one payment for an order to the server. The payment's value and type, plus the card value,
 * holder and transaction ID from its optional purchaseInformation, go into an
 * OrderPaymentRequestBody. That body is posted through retrofitApi and resolved by RestHelper into
 * a Boolean RestResponse.
 */
package com.galnodex.datamobile.trade.repositories.rest.order

import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.payment.OrderPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderPaymentRestRepo {
    suspend fun addOrderPayment(orderServerID: Int, payment: OrderPayment, timestamp: Long?): RestResponse<Boolean> {
        // This block assigns into the caller's own payment object, so anything written here is
        // visible to whoever holds that object after the call.
        if (payment.purchaseInformation != null) {
            payment.purchaseInformation?.cardValue =
                if (payment.purchaseInformation != null){
                    payment.purchaseInformation?.cardValue
                } else {
                    ""
                }
            payment.purchaseInformation?.cardHolder =
                if (payment.purchaseInformation != null){
                    payment.purchaseInformation?.cardHolder
                } else {
                    ""
                }
            payment.purchaseInformation?.transactionID =
                if (payment.purchaseInformation != null){
                    payment.purchaseInformation?.transactionID
                } else {
                    ""
                }
        }

        // When purchaseInformation is null, the safe calls give null for all three card fields, so
        // they are sent as null rather than as empty strings.
        val requestBody = OrderPaymentRequestBody(
            order_ID = orderServerID,
            value = payment.value,
            typePay = payment.typePay,
            cardValue = payment.purchaseInformation?.cardValue,
            cardHolder = payment.purchaseInformation?.cardHolder,
            transactionID = payment.purchaseInformation?.transactionID,
            syncStackTimestamp = timestamp
        )

        val deferred = Webservice.retrofitApi.addOrderPayment(requestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }
}
