/*
 * Sends order changes to the server through Webservice.retrofitApi, with one suspend method per
 * kind of change. Each method builds a request object from the Order's fields plus the caller's
 * syncStack_Timestamp. It then passes the resulting API call to a new RestHelper and returns that
 * helper's RestResponse unchanged. createOrder's response carries an Order, while every update,
 * finish and delete method returns a Boolean response. The update and finish methods identify the
 * order only by its serverID, so they assume the order already has a server-side ID.
 */
package com.galnodex.datamobile.trade.repositories.rest.order

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.doc.UpdateDocChequeExternalId
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.CreateOrder
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.DeleteOrder
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.FinishOrder
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderAddress
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderBuyerCard
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderChequeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderClientNotificationType
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderComment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderDocStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderEmail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderPartner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderPhone
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderTypePay
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

/**
 * Holds no state, so an instance can be shared or created per call; the methods read only their
 * arguments, and createOrder also reads the current shop setting.
 */
class OrderRestRepo {
    /**
     * Registers a new order without sending any serverID; the request carries the user, shop,
     * address, date, fiscal tags JSON and timestamp, and the response is typed to carry an Order.
     */
    suspend fun createOrder(
        user_ID: Int?,
        syncStack_Timestamp: Long?,
        order: Order
    ): RestResponse<Order> {
        // Falls back to 0 when no current shop is set, so the request is still built and sent; for
        // example, a null CURRENT_SHOP gives shop_ID = 0.
        val shop_ID = Settings.CURRENT_SHOP?.serverID ?: 0
        val request = CreateOrder(
            user_ID, shop_ID, order.address,  order.date, order.fiscalTagsJson, syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.createOrder(request)
        // The helper's type parameter Order matches this method's declared RestResponse<Order>;
        // the update methods use Boolean in the same way.
        return RestHelper<Order>().sendRequest(deferred)
    }

    suspend fun updateOrderPayStatus(
        order: Order,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // A null payStatus sends a null status ID instead of throwing; docStatus, partner and
        // buyerCard below follow the same ?.serverID pattern.
        val request = UpdateOrderPayStatus(order.serverID, order.payStatus?.serverID, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderPayStatus(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderDocStatus(
        order: Order,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        val request = UpdateOrderDocStatus(order.serverID, order.docStatus?.serverID, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderDocStatus(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderClientNotificationType(
        order: Order,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // clientNotificationType is read without a safe call, unlike typePay below, and only its
        // value is sent.
        val request = UpdateOrderClientNotificationType(order.serverID, order.clientNotificationType.value, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderClientNotificationType(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderTypePay(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // A null typePay sends a null value rather than failing.
        val request = UpdateOrderTypePay(order.serverID, order.typePay?.value, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderTypePay(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderPhone(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val request = UpdateOrderPhone(order.serverID, order.phoneToNotification, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderPhone(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderAddress(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val request = UpdateOrderAddress(order.serverID, order.address, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderAddress(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderEmail(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val request = UpdateOrderEmail(order.serverID, order.email, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderEmail(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderComment(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val request = UpdateOrderComment(order.serverID, order.comment, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderComment(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderChequeData(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // Sends all cheque fields in one request: KKM number, KKM session number, cheque number,
        // print date, fiscal document number and FPD. They are passed positionally, so this order
        // must match UpdateOrderChequeData's constructor.
        val request = UpdateOrderChequeData(
            order.serverID,
            order.KKMNumber,
            order.KKMSessionNumber,
            order.chequeNumber,
            order.chequeDatePrint,
            order.fiscalDocumentNumber,
            order.FPD,
            syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.updateOrderChequeData(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderChequeExternalId(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // Builds the UpdateDocChequeExternalId request type from the doc package and sends it
        // through the order endpoint updateOrderChequeExternalId.
        val request = UpdateDocChequeExternalId(order.serverID, order.chequeExternalId, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderChequeExternalId(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderPartner(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val request = UpdateOrderPartner(order.serverID, order.partner?.serverID, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderPartner(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun finishOrder(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // Sends only the serverID and dateFinish; any other fields changed locally still need
        // their own update calls.
        val request = FinishOrder(order.serverID, order.dateFinish, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.finishOrder(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    /**
     * Takes a bare server ID rather than an Order, so it can be called when only the ID is known.
     */
    suspend fun deleteOrder(orderServerID: Int, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val request = DeleteOrder(orderServerID, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.deleteOrder(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateOrderBuyerCard(order: Order, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // When the order has no buyer card, a null card ID is sent.
        val request = UpdateOrderBuyerCard(order.serverID, order.buyerCard?.serverID, syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.updateOrderBuyerCard(request)
        return RestHelper<Boolean>().sendRequest(deferred)
    }
}
