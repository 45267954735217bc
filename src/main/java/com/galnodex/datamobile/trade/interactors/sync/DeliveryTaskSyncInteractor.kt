/*
 * Sends one queued sync-stack entry for a delivery task to the server. sync looks up the local
 * task by the entry's key_ID and passes it, by operation, to a private handler. Each handler
 * chooses the REST repository or the network repository from Settings.SERVICE_TYPE, and only the
 * REST calls also send the entry's timestamp. Only the owner change acts on the server's answer,
 * deleting the local row when it is true. The class is its own coroutine scope on Dispatchers.IO
 * with a SupervisorJob.
 */
package com.galnodex.datamobile.trade.interactors.sync

import android.util.Base64

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ExceptionSource
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SyncStackOperations
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryTaskNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_task.DeliveryTaskRestRepo

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/** Класс описывает бизнес логику синхронизации задач доставки с сервером */
class DeliveryTaskSyncInteractor :
    CoroutineScope {
    /**
     * A SupervisorJob keeps one failed child coroutine of this scope from cancelling its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()
    private var localRepo = DeliveryTaskLocalRepo()
    private var networkRepo = DeliveryTaskNetworkRepo()
    /**
     * Unlike the other repositories, restRepo is public and can be reassigned.
     */
    var restRepo = DeliveryTaskRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    /** Синхронизирует данные с сервером */
    suspend fun sync(syncStack: SyncStack) {
        // When no local task has this server ID, the entry is dropped without any request. This
        // also applies to CHANGE_OWNER, although that handler never uses the task.
        val deliveryTask = localRepo.getByServerID(syncStack.key_ID) ?: return
        // Any operation other than these four reaches the empty else branch and sends nothing.
        when (syncStack.operation) {
            SyncStackOperations.CHANGE_OWNER -> {
                syncChangeOwner(syncStack)
            }

            SyncStackOperations.UPDATE -> {
                syncUpdate(syncStack, deliveryTask)
            }

            SyncStackOperations.TAKE_PHOTO -> {
                syncTakePhoto(syncStack, deliveryTask)
            }

            SyncStackOperations.FINISH -> {
                syncFinish(syncStack, deliveryTask)
            }

            else -> {}
        }
    }

    /** Выполняет синхронизацию назначения владельца документа */
    private suspend fun syncChangeOwner(syncStack: SyncStack) {
        var response: Boolean? = null
        if (Settings.SERVICE_TYPE == "REST") {
            // Only the REST call is moved to Dispatchers.IO here. The network call runs in the
            // caller's context.
            withContext(Dispatchers.IO) {
                response = restRepo.changeDeliveryTaskOwner(
                    syncStack.key_ID,
                    syncStack.userServerID,
                    syncStack.timestamp
                ).responseBody
            }
        } else {
            response = networkRepo.changeDeliveryTaskOwner(syncStack.key_ID, syncStack.userServerID).result
        }
        // Only an explicit true from the server removes the task, which now belongs to another user,
        // from this device. A false or null result keeps the local row.
        if (response == true) localRepo.deleteFromDB(syncStack.key_ID)
    }

    /** Выполняет синхронизацию обновления данных задачи доставки */
    private suspend fun syncUpdate(
        syncStack: SyncStack,
        deliveryTask: DeliveryTask
    ) {
        // A null field makes the update a no-op. A field that matches none of the three constants
        // in the chosen branch also sends nothing.
        syncStack.field?.let { field ->
            if (Settings.SERVICE_TYPE == "REST") {
                when (field) {
                    SyncStack.FIELD_DELIVERY_TASK_DOC_STATUS -> {
                        restRepo.updateDeliveryTaskDocStatus(deliveryTask, syncStack.timestamp).responseBody
                    }

                    SyncStack.FIELD_DELIVERY_TASK_COMMENT -> {
                        restRepo.updateDeliveryTaskComment(deliveryTask, syncStack.timestamp).responseBody
                    }

                    SyncStack.FIELD_DELIVERY_TASK_IS_CANCELED -> {
                        restRepo.setDeliveryTaskIsCanceled(deliveryTask, syncStack.timestamp).responseBody
                    }
                }
            } else {
                when (field) {
                    SyncStack.FIELD_DELIVERY_TASK_DOC_STATUS -> {
                        networkRepo.updateDeliveryTaskDocStatus(deliveryTask).result
                    }

                    SyncStack.FIELD_DELIVERY_TASK_COMMENT -> {
                        networkRepo.updateDeliveryTaskComment(deliveryTask).result
                    }

                    SyncStack.FIELD_DELIVERY_TASK_IS_CANCELED -> {
                        networkRepo.setDeliveryTaskIsCanceled(deliveryTask).result
                    }
                }
            }
        }
    }

    /** Выполняет синхронизацию добавления фотографии к задаче доставки */
    private suspend fun syncTakePhoto(
        syncStack: SyncStack,
        deliveryTask: DeliveryTask
    ) {
        // A photo can only be attached to a task that already has a positive server ID. Otherwise
        // the problem is logged and nothing is read or sent.
        if (deliveryTask.serverID <= 0) {
            ExceptionModel.logException(
                ExceptionSource.SYNC,
                "syncTakePhoto: deliveryTask.serverID <= 0"
            )
            return
        }
        try {
            // The entry's field is both the file name stem and the photoRowID sent to the server.
            // For example, field "7" for a task with innerID 12 reads 7.png from the folder 12
            // under the delivery-task photos folder.
            val fileName = "${syncStack.field}.png"
            val filePath =
                "${Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_TASK}/${deliveryTask.innerID}"
            val file = File(filePath, fileName)
            // The buffer is sized from file.length(). A missing file gives 0 here, and the
            // FileInputStream constructor then throws, which the catch below handles.
            val buffer = ByteArray(file.length().toInt())
            withContext(Dispatchers.IO) {
                BufferedInputStream(FileInputStream(file)).use {
                    it.read(buffer, 0, buffer.size)
                }
            }
            // With Base64.DEFAULT the encoded image contains line breaks, and this string is sent
            // unchanged to either repository.
            val base64Image: String = Base64.encodeToString(buffer, Base64.DEFAULT)
            val serverID = deliveryTask.serverID
            val photoRowID = syncStack.field!!
            // The condition is inverted compared with the other handlers, but the outcome is the
            // same: REST is used only when SERVICE_TYPE is exactly "REST".
            if (Settings.SERVICE_TYPE != "REST") {
                networkRepo.addDeliveryTaskPhoto(serverID, base64Image, photoRowID).result
            } else {
                restRepo.addDeliveryTaskPhoto(serverID, base64Image, photoRowID, syncStack.timestamp).responseBody
            }
        } catch (e: Exception) {
            // Any failure while reading the file or sending the photo is logged under SYNC and not
            // rethrown, so sync returns normally.
            ExceptionModel.logException(
                ExceptionSource.SYNC,
                e
            )
        }
    }

    /** Выполняет синхронизацию завершения задачи доставки */
    private suspend fun syncFinish(
        syncStack: SyncStack,
        deliveryTask: DeliveryTask
    ) {
        // With REST selected, only the REST finish request is sent. Otherwise only the network
        // request is sent.
        if (Settings.SERVICE_TYPE == "REST") {
            // Only the REST request carries the entry's timestamp, while the network request sends
            // the task alone.
            restRepo.finishDeliveryTask(deliveryTask, syncStack.timestamp).responseBody
        } else {
            networkRepo.finishDeliveryTask(deliveryTask).result
        }
    }
}
