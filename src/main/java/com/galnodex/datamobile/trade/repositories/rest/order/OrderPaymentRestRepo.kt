package com.galnodex.datamobile.trade.repositories.rest.order

import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.payment.OrderPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

/**
 * Sends one payment for an order.
 */
class OrderPaymentRestRepo {
    suspend fun addOrderPayment(orderID: Int, orderPayment: OrderPayment, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        if (orderPayment.purchaseInformation != null) {
            orderPayment.purchaseInformation?.cardValue =
                if (orderPayment.purchaseInformation != null){
                    orderPayment.purchaseInformation?.cardValue
                } else {
                    ""
                }
            orderPayment.purchaseInformation?.cardHolder =
                if (orderPayment.purchaseInformation != null){
                    orderPayment.purchaseInformation?.cardHolder
                } else {
                    ""
                }
            orderPayment.purchaseInformation?.transactionID =
                if (orderPayment.purchaseInformation != null){
                    orderPayment.purchaseInformation?.transactionID
                } else {
                    ""
                }
        }

        // Card value, holder and transaction ID are read from purchaseInformation and are all null
        // when it is null. Amount and typePay are always sent.
        val addDeliveryTaskPhoto = OrderPaymentRequestBody(
            order_ID = orderID,
            value = orderPayment.value,
            typePay = orderPayment.typePay,
            cardValue = orderPayment.purchaseInformation?.cardValue,
            cardHolder = orderPayment.purchaseInformation?.cardHolder,
            transactionID = orderPayment.purchaseInformation?.transactionID,
            syncStackTimestamp = syncStack_Timestamp
        )

        val deferred = Webservice.retrofitApi.addOrderPayment(addDeliveryTaskPhoto)
        return RestHelper().sendRequest(deferred)
    }
}
