/*
 * Sends delivery task changes to the server. Each suspend method copies only the fields its change
 * needs into a request body, calls the matching retrofitApi endpoint and passes the result to a
 * new RestHelper, returning its RestResponse unchanged. The class keeps no state. The device ID is
 * read from Core when each call runs. The caller's sync stack timestamp, which may be null, goes
 * into every body except the one for taking a task. Arguments left out of a
 * DeliveryTaskRequestBody fall back to its defaults, so one body type carries the owner, comment,
 * status, cancel and finish updates.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery_task

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.AddDeliveryTaskPhoto
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.DeliveryTaskRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.TakeDeliveryTask
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryTaskRestRepo {
    //Смена логиста на заказ
    suspend fun changeDeliveryTaskOwner(
        mDeliveryTaskServerID: Int,
        mNewUserServerID: Int,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // The task and the new user arrive as bare IDs here, while the other updates read the task
        // ID from a DeliveryTask.
        val taskRequestBody = DeliveryTaskRequestBody(
            mDeviceID = Core.deviceID,
            deliveryTask_ID = mDeliveryTaskServerID,
            newLogist_ID = mNewUserServerID,
            syncStackTimestamp = syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.changeDeliveryTaskOwner(taskRequestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateDeliveryTaskComment(deliveryTask: DeliveryTask, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // The task's comment is sent exactly as it is held, with no trimming or substitution here.
        val taskRequestBody = DeliveryTaskRequestBody(
            mDeviceID = Core.deviceID,
            deliveryTask_ID = deliveryTask.serverID,
            comment = deliveryTask.comment,
            syncStackTimestamp = syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.updateDeliveryTaskComment(taskRequestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun updateDeliveryTaskDocStatus(deliveryTask: DeliveryTask, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // docStatus is optional on the task: when it is null, the safe call puts a null status ID
        // into the body instead of throwing.
        val taskRequestBody = DeliveryTaskRequestBody(
            mDeviceID = Core.deviceID,
            deliveryTask_ID = deliveryTask.serverID,
            docStatus_ID = deliveryTask.docStatus?.serverID,
            syncStackTimestamp = syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.updateDeliveryTaskDocStatus(taskRequestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun setDeliveryTaskIsCanceled(deliveryTask: DeliveryTask, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // The cancel flag and the reason are sent together, so whatever reasonCancel holds is sent
        // even when isCanceled is false.
        val taskRequestBody = DeliveryTaskRequestBody(
            mDeviceID = Core.deviceID,
            deliveryTask_ID = deliveryTask.serverID,
            isCanceled = deliveryTask.isCanceled,
            cancelReason = deliveryTask.reasonCancel,
            syncStackTimestamp = syncStack_Timestamp
        )

        val deferred = Webservice.retrofitApi.setDeliveryTaskIsCanceled(taskRequestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun addDeliveryTaskPhoto(
        deliveryServerID: Int,
        photoBase64: String?,
        name: String?,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // This body has no device ID, and the photo must already be Base64 text; a null photo or
        // name is passed through as null.
        val photoRequestBody = AddDeliveryTaskPhoto(
            deliveryTaskID = deliveryServerID,
            photoB64 = photoBase64,
            photoName = name,
            syncStackTimestamp = syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.addDeliveryTaskPhoto(photoRequestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun finishDeliveryTask(deliveryTask: DeliveryTask, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // The finish date comes from the task's own dateFinish, not from the clock, so it has to
        // be set on the task before this call.
        val taskRequestBody = DeliveryTaskRequestBody(
            mDeviceID = Core.deviceID,
            deliveryTask_ID = deliveryTask.serverID,
            dateFinish = deliveryTask.dateFinish,
            syncStackTimestamp = syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.finishDeliveryTask(taskRequestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    //Взятие заказа user - пользователь, который взял
    suspend fun takeDeliveryTask(deliveryTask: DeliveryTask): RestResponse<Boolean> {
        // If no user is logged in, Core.currentUser is null and -1 is sent as the new logist ID;
        // this body carries no device ID or sync timestamp.
        val taskRequestBody = TakeDeliveryTask(
            deliveryTask_ID = deliveryTask.serverID,
            newLogist_ID = Core.currentUser?.serverID ?: -1
        )
        val deferred = Webservice.retrofitApi.takeDeliveryTask(taskRequestBody)
        return RestHelper<Boolean>().sendRequest(deferred)
    }
}
