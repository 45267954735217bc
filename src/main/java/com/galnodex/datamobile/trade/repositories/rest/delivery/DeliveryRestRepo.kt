/*
 * Sends changes to deliveries to the server. Each suspend method builds a request object from a
 * Delivery or from raw ids, gets a call from Webservice.retrofitApi, and returns what a new
 * RestHelper<Boolean> gives back from sendRequest. Most methods reuse DeliveryRequestBody. They
 * fill deviceID from Core.deviceID, deliveryId from delivery.serverID, and only the one field
 * being changed. changeDeliveryOwner, addDeliveryPhoto, updateDeliveryPayStatus and
 * updateDeliveryChequeExternalId use their own request types instead. The class holds no state, so
 * each call stands alone, and syncStack_Timestamp is passed through unchanged, even when null.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.AddDeliveryPhoto
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.ChangeDeliveryOwner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.DeliveryRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.UpdateDeliveryPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.doc.UpdateDocChequeExternalId
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryRestRepo {

    suspend fun changeDeliveryOwner(
        deliveryServerID: Int,
        user_ID: Int,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // The arguments are positional, so their order must match the ChangeDeliveryOwner
        // constructor: delivery id, then user id, then timestamp.
        val data = ChangeDeliveryOwner(deliveryServerID, user_ID, syncStack_Timestamp)
        val restCall = Webservice.retrofitApi.changeDeliveryOwner(data)
        // A fresh RestHelper is made for every request, so no result or error carries over from
        // one call to the next.
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun addDeliveryPhoto(
        deliveryServerID: Int,
        photoBase64: String,
        name: String,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // photoBase64 is forwarded as given. Nothing here encodes the photo or checks its size, so
        // the caller must pass text that is already encoded.
        val data = AddDeliveryPhoto(
            deliveryServerID = deliveryServerID,
            photoBase64 = photoBase64,
            name = name,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.addDeliveryPhoto(data)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun finishDelivery(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // Only dateFinish is read from the delivery, and it is read at call time. The finish date
        // must therefore be set on the object before this method runs.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            dateFinish = delivery.dateFinish,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.finishDelivery(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryAddress(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // Only the address is sent. The other delivery fields in the shared body are left at
        // whatever DeliveryRequestBody defaults them to.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            address = delivery.address,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryAddress(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryClientNotificationType(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // clientNotificationType is read without a null check, so the delivery must have one. Its
        // value is sent, not the object itself.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            clientNotificationTypeId = delivery.clientNotificationType.value,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryClientNotificationType(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryComment(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            comment = delivery.comment,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryComment(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryDocStatus(
        delivery: Delivery,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // When docStatus is null, the safe call yields null. The request then goes out with a null
        // docStatusId instead of failing here.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            docStatusId = delivery.docStatus?.serverID,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryDocStatus(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryPayStatus(
        delivery: Delivery,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // The !! throws a NullPointerException before any request is built if payStatus or its
        // serverID is null. Unlike most bodies in this class, this one carries no deviceID.
        val status = UpdateDeliveryPayStatus(
            deliveryId = delivery.serverID,
            payStatusId = delivery.payStatus?.serverID!!,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryPayStatus(status)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryEmail(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // Only the email is sent, read from the delivery when the call is made.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            email = delivery.email,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryEmail(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryTypePay(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // typePay may be null. In that case the safe call sends a null typePayId.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            typePayId = delivery.typePay?.value,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryTypePay(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryChequeData(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // A null KKMNumber is replaced with an empty string. Every other cheque field, including a
        // null one, is passed as it stands.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            kkmNumber = delivery.KKMNumber ?: "",
            kkmSessionNumber = delivery.KKMSessionNumber,
            chequeNumber = delivery.chequeNumber,
            chequeDatePrint = delivery.chequeDatePrint,
            fiscalDocumentNumber = delivery.fiscalDocumentNumber,
            fpd = delivery.FPD,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryChequeData(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryChequeExternalId(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // This method reuses the document request type UpdateDocChequeExternalId. The delivery's
        // serverID goes in as docServerId, and no deviceID is sent.
        val body = UpdateDocChequeExternalId(
            docServerId = delivery.serverID,
            chequeExternalId = delivery.chequeExternalId,
            syncStack_Timestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryChequeExternalId(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun updateDeliveryIsCanceled(
        delivery: Delivery,
        syncStack_Timestamp: Long?,
    ): RestResponse<Boolean> {
        // The cancel flag and reasonCancel travel in one body, so the server gets both in a single
        // request; the endpoint is setDeliveryIsCanceled.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID, deliveryId = delivery.serverID,
            isCanceled = delivery.isCanceled,
            reasonCancel = delivery.reasonCancel,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.setDeliveryIsCanceled(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun takeDelivery(delivery: Delivery): RestResponse<Boolean> {
        // The owner is the current user's serverID, or -1 when Core.currentUser is null. No sync
        // timestamp is passed.
        val body = DeliveryRequestBody(
            deviceID = Core.deviceID,
            deliveryId = delivery.serverID,
            ownerId = Core.currentUser?.serverID ?: -1
        )
        val restCall = Webservice.retrofitApi.takeDelivery(body)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

}
