/*
 * Pushes refund document changes to the server. One call creates the refund, and separate calls
 * finish it, delete it, or update a single aspect such as a status, the payment type, cheque data,
 * the partner or a contact field. Each method reads just the fields it needs from the OrderRefund
 * and builds the matching request object. It passes Webservice.retrofitApi's result through a new
 * RestHelper and returns the RestResponse unchanged. Every method except create and delete reads
 * orderRefund.serverID, so those calls target a refund that already exists on the server. The
 * class keeps no state, and each sync timestamp defaults to null and is forwarded as given.
 */
package com.galnodex.datamobile.trade.repositories.rest.order_refund

import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.doc.UpdateDocChequeExternalId
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.CreateOrderRefundRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.DeleteOrderRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.FinishOrderRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundAddress
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundChequeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundClientNotificationType
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundComment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundDocStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundEmail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundPartner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundPhone
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundTypePay
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderRefundRestRepo {

    /**
     * The linked order is sent by its serverID through a safe call, so a refund with no order
     * sends null there. The user is passed in as a separate server id rather than read from the
     * refund. Date and fiscalTagsJson are copied as they stand. The response is typed as an
     * OrderRefund, unlike the Boolean responses of the other methods.
     */
    suspend fun createOrderRefund(
        userServerID: Int,
        orderRefund: OrderRefund,
        syncStack_Timestamp: Long? = null,
    ): RestResponse<OrderRefund> {
        return RestHelper<OrderRefund>().sendRequest(
            Webservice.retrofitApi.createOrderRefund(
                CreateOrderRefundRequestBody(
                    orderRefundOrderServerId = orderRefund.order?.serverID,
                    userServerId = userServerID,
                    orderRefundDate = orderRefund.date,
                    fiscalTagsJson = orderRefund.fiscalTagsJson,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Only serverID and dateFinish are sent. Whatever dateFinish holds at call time, null
     * included, is what the server receives, so the refund's finish date has to be set on the
     * object first.
     */
    suspend fun finishOrderRefund(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.finishOrderRefund(
                FinishOrderRefund(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundDateFinish = orderRefund.dateFinish,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Takes the server id alone, so a refund can be removed without a loaded OrderRefund object.
     */
    suspend fun deleteOrderRefund(serverID: Int, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.deleteOrderRefund(
                DeleteOrderRefund(
                    orderRefundServerId = serverID,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The status is sent as its serverID through a safe call, so a refund whose docStatus is null
     * sends a null status id.
     */
    suspend fun updateOrderRefundDocStatus(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundDocStatus(
                UpdateOrderRefundDocStatus(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundDocStatusServerId = orderRefund.docStatus?.serverID,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Works the same way as the document status update but reads payStatus. A null payStatus sends
     * a null id.
     */
    suspend fun updateOrderRefundPayStatus(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundPayStatus(
                UpdateOrderRefundPayStatus(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundPayStatusServerId = orderRefund.payStatus?.serverID,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The payment type is sent through its value property, not as the object itself. A null
     * typePay sends null.
     */
    suspend fun updateOrderRefundTypePay(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundTypePay(
                UpdateOrderRefundTypePay(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundTypePay = orderRefund.typePay?.value,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * KKMNumber is the only field turned from null into an empty string. The session number,
     * cheque number, print date, fiscal document number and FPD are sent as they stand, null
     * included.
     */
    suspend fun updateOrderRefundChequeData(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundChequeData(
                UpdateOrderRefundChequeData(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundKkmNumber = orderRefund.KKMNumber ?: "",
                    orderRefundKkmSessionNumber = orderRefund.KKMSessionNumber,
                    orderRefundChequeNumber = orderRefund.chequeNumber,
                    orderRefundChequeDatePrint = orderRefund.chequeDatePrint,
                    orderRefundFiscalDocumentNumber = orderRefund.fiscalDocumentNumber,
                    orderRefundFPD = orderRefund.FPD,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Uses the shared UpdateDocChequeExternalId body, whose id field is docServerId, and fills
     * that field with the refund's serverID.
     */
    suspend fun updateOrderRefundChequeExternalId(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundChequeExternalId(
                UpdateDocChequeExternalId(
                    docServerId = orderRefund.serverID,
                    chequeExternalId = orderRefund.chequeExternalId,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The partner is sent by its serverID through a safe call, so a refund with no partner sends
     * null.
     */
    suspend fun updateOrderRefundPartner(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundPartner(
                UpdateOrderRefundPartner(
                    orderRefundServerId = orderRefund.serverID,
                    partnerServerId = orderRefund.partner?.serverID,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The address is copied as it stands into the request.
     */
    suspend fun updateOrderRefundAddress(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundAddress(
                UpdateOrderRefundAddress(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundAddress = orderRefund.address,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The email is copied as it stands into the request.
     */
    suspend fun updateOrderRefundEmail(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundEmail(
                UpdateOrderRefundEmail(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundEmail = orderRefund.email,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The comment is copied as it stands into the request.
     */
    suspend fun updateOrderRefundComment(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundComment(
                UpdateOrderRefundComment(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundComment = orderRefund.comment,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The phone sent is read from phoneToNotification, so the request field and the refund
     * property have different names.
     */
    suspend fun updateOrderRefundPhone(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundPhone(
                UpdateOrderRefundPhone(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundPhone = orderRefund.phoneToNotification,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The notification type is sent as its enum ordinal, so the number depends on the declaration
     * order of the constants. For example, the third constant sends 2, and reordering or inserting
     * constants changes what the server receives. clientNotificationType is read without a safe
     * call.
     */
    suspend fun updateOrderRefundClientNotificationType(orderRefund: OrderRefund, syncStack_Timestamp: Long? = null): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundClientNotificationType(
                UpdateOrderRefundClientNotificationType(
                    orderRefundServerId = orderRefund.serverID,
                    orderRefundClientNotificationTypeInt = orderRefund.clientNotificationType.ordinal,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }
}
