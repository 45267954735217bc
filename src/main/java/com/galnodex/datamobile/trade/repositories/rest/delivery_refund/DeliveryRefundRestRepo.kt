/*
 * Sends delivery refund changes to the server over REST, one suspend method per operation. Each
 * method reads the fields it needs from a DeliveryRefund or from plain IDs, wraps them in its own
 * request object, and passes the value returned by the matching Webservice.retrofitApi method to a
 * new RestHelper's sendRequest, returning the RestResponse it yields. The class holds no state, so
 * calls do not depend on each other and can run in any order the caller picks. Only
 * createDeliveryRefund returns a DeliveryRefund; all the other methods return Boolean. Every
 * method except takeDeliveryRefund forwards a nullable Long to the server as its sync stack ID.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery_refund

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.AddDeliveryRefundPhoto
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.ChangeDeliveryRefundOwner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.CreateDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.DeleteDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.FinishDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.SetDeliveryRefundIsCanceled
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.TakeDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundAddress
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundChequeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundClientNotificationType
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundComment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundDocStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundEmail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundTypePay
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.doc.UpdateDocChequeExternalId
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

/**
 * Stateless wrapper: every method builds a fresh RestHelper per call, so no response or error
 * state carries over between requests.
 */
class DeliveryRefundRestRepo {
    /**
     * Takes raw server IDs instead of a DeliveryRefund, so the caller must already know the
     * refund's server ID and the new owner's server ID; clientMutationId goes out as syncStackID
     * and may be null.
     */
    suspend fun changeDeliveryRefundOwner(deliveryRefundID: Int, newOwnerServerID: Int, clientMutationId: Long?): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.changeDeliveryRefundOwner(
                ChangeDeliveryRefundOwner(
                    deliveryRefundServerID = deliveryRefundID,
                    userServerID = newOwnerServerID,
                    syncStackID = clientMutationId
                )
            )
        )
    }

    /**
     * Sends only deliveryServerID, date and fiscalTagsJson from the given refund plus the passed
     * user server ID; fields such as address, comment or email are not part of this request and
     * travel through the separate update methods below.
     */
    suspend fun createDeliveryRefund(
        currentUserSeverID: Int,
        deliveryRefund: DeliveryRefund,
        clientMutationId: Long?
    ): RestResponse<DeliveryRefund> {
        // RestHelper is typed with DeliveryRefund here, so the response body is read as a refund
        // object rather than the Boolean used by every other method.
        return RestHelper<DeliveryRefund>().sendRequest(
            Webservice.retrofitApi.createDeliveryRefund(
                CreateDeliveryRefund(
                    deliveryServerID = deliveryRefund.deliveryServerID,
                    userServerID = currentUserSeverID,
                    date = deliveryRefund.date,
                    fiscalTagsJson = deliveryRefund.fiscalTagsJson,
                    syncStackID = clientMutationId
                )
            )
        )
    }

    /**
     * Like the other update methods, this reads the value from the refund object at call time, so
     * the object must already hold the new address and its serverID before the call.
     */
    suspend fun updateDeliveryRefundAddress(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundAddress(
                updateDeliveryRefundAddressRequest = UpdateDeliveryRefundAddress(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    address = deliveryRefund.address,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Sends clientNotificationType.value without a safe call, so clientNotificationType itself is
     * read as non-null, unlike docStatus, payStatus or typePay.
     */
    suspend fun updateDeliveryRefundClientNotificationType(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundClientNotificationType(
                updateDeliveryRefundClientNotificationTypeRequest = UpdateDeliveryRefundClientNotificationType(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    clientNotificationType = deliveryRefund.clientNotificationType.value,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    suspend fun updateDeliveryRefundComment(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundComment(
                updateDeliveryRefundCommentRequest = UpdateDeliveryRefundComment(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    comment = deliveryRefund.comment,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * When docStatus is null the safe call yields null, so the request carries a null
     * docStatusServerID rather than failing locally.
     */
    suspend fun updateDeliveryRefundDocStatus(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundDocStatus(
                updateDeliveryRefundDocStatusRequest = UpdateDeliveryRefundDocStatus(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    docStatusServerID = deliveryRefund.docStatus?.serverID,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Same null rule as the doc status update: a refund with no payStatus sends a null
     * payStatusServerID.
     */
    suspend fun updateDeliveryRefundPayStatus(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundPayStatus(
                updateDeliveryRefundPayStatusRequest = UpdateDeliveryRefundPayStatus(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    payStatusServerID = deliveryRefund.payStatus?.serverID,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The refund's email field is sent under the request name emailAddress.
     */
    suspend fun updateDeliveryRefundEmail(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundEmail(
                updateDeliveryRefundEmailRequest = UpdateDeliveryRefundEmail(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    emailAddress = deliveryRefund.email,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * typePay is optional; with no pay type set the request carries a null typePay value instead
     * of failing locally.
     */
    suspend fun updateDeliveryRefundTypePay(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundTypePay(
                updateDeliveryRefundTypePayRequest = UpdateDeliveryRefundTypePay(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    typePay = deliveryRefund.typePay?.value,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Sends all cheque details in one request keyed by the refund's serverID.
     */
    suspend fun updateDeliveryRefundChequeData(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // Only kkmNumber gets a fallback: a null number becomes an empty string, while the session
        // number, cheque number, print date, fiscal document number and fpd are passed as they
        // are.
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundChequeData(
                updateDeliveryRefundChequeDataRequest = UpdateDeliveryRefundChequeData(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    kkmNumber = deliveryRefund.kkmNumber ?: "",
                    kkmSessionNumber = deliveryRefund.kkmSessionNumber,
                    chequeNumber = deliveryRefund.chequeNumber,
                    chequeDatePrint = deliveryRefund.chequeDatePrint,
                    fiscalNumber = deliveryRefund.fiscalDocumentNumber,
                    fpd = deliveryRefund.fpd,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Reuses the general document request UpdateDocChequeExternalId, so the refund's serverID is
     * sent as docServerId and the sync value goes in a field named syncStack_Timestamp rather than
     * syncStackID.
     */
    suspend fun updateDeliveryRefundChequeExternalId(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateDeliveryRefundChequeExternalId(
                updateDocChequeExternalIdRequest = UpdateDocChequeExternalId(
                    docServerId = deliveryRefund.serverID,
                    chequeExternalId = deliveryRefund.chequeExternalId,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The cancel flag and its reason go out together in one request, so the refund object should
     * hold both before the call.
     */
    suspend fun setDeliveryRefundIsCanceled(
        deliveryRefund: DeliveryRefund,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.setDeliveryRefundIsCanceled(
                setDeliveryRefundIsCanceledRequest = SetDeliveryRefundIsCanceled(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    isCanceled = deliveryRefund.isCanceled,
                    reasonCancel = deliveryRefund.reasonCancel,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Takes the refund's server ID directly; the photo travels as Base64 text inside the request
     * body along with its file name, so the caller does the encoding before calling.
     */
    suspend fun addDeliveryRefundPhoto(
        deliveryRefundID: Int,
        photoBase64: String,
        photoNameField: String,
        clientMutationId: Long?
    ): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.addDeliveryRefundPhoto(
                addDeliveryRefundPhotoRequest = AddDeliveryRefundPhoto(
                    deliveryRefundServerID = deliveryRefundID,
                    fileBase64 = photoBase64,
                    fileName = photoNameField,
                    syncStackID = clientMutationId
                )
            )
        )
    }

    /**
     * Sends the finish date taken from the refund object, so dateFinish must be set on the refund
     * before this is called.
     */
    suspend fun finishDeliveryRefund(deliveryRefund: DeliveryRefund, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.finishDeliveryRefund(
                finishDeliveryRefundRequest = FinishDeliveryRefund(
                    deliveryRefundServerID = deliveryRefund.serverID,
                    dateFinish = deliveryRefund.dateFinish,
                    syncStackID = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * The only method with no sync stack ID parameter; the request carries just the user and the
     * refund server IDs.
     */
    suspend fun takeDeliveryRefund(deliveryRefund: DeliveryRefund): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.takeDeliveryRefund(
                takeDeliveryRefundRequest = TakeDeliveryRefund(
                    userServerID = Core.getCurrentUser()?.serverID,
                    deliveryRefundServerID = deliveryRefund.serverID
                )
            )
        )
    }

    /**
     * Deletion identifies the refund only by its serverID; no other refund fields are sent.
     */
    suspend fun deleteDeliveryRefund(refund: DeliveryRefund, clientMutationId: Long?): RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.deleteDeliveryRefund(
                deleteDeliveryRefundRequest = DeleteDeliveryRefund(
                    deliveryRefundServerID = refund.serverID,
                    syncStackID = clientMutationId
                )
            )
        )
    }
}
