/*
 * Sends queued local changes to deliveries up to the server, one SyncStack entry per call. sync
 * loads the local delivery whose server ID matches the entry's key_ID, then hands the entry to a
 * private handler chosen by its operation. Each handler calls DeliveryRestRepo when
 * Settings.SERVICE_TYPE equals "REST" and DeliveryNetworkRepo otherwise, and passes the entry's
 * timestamp only on the REST path. Only the owner change acts on the server's answer: it deletes
 * the local delivery when the answer is true.
 */
package com.galnodex.datamobile.trade.interactors.sync

import android.util.Base64
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryRestRepo
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * As a CoroutineScope on the IO dispatcher with a SupervisorJob, a failing child coroutine started
 * in this scope does not cancel its siblings or the scope.
 */
class DeliverySyncInteractor : CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private var localRepo = DeliveryLocalRepo()
    private var networkRepo = DeliveryNetworkRepo()
    private var restRepo = DeliveryRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    /**
     * Returns at once when no local delivery has the entry's key_ID, so every operation needs a
     * local row, even CHANGE_OWNER, whose handler never reads the delivery. Operations not listed
     * fall into the empty else branch and nothing is sent.
     */
    suspend fun sync(syncStack: SyncStack) {
        // Получаем Поставку по СерверИД
        val delivery = localRepo.getByServerID(syncStack.key_ID) ?: return

        when (syncStack.operation) {
            DMEnums.SyncStackOperations.FINISH -> {
                syncFinish(syncStack, delivery)
            }
            DMEnums.SyncStackOperations.TAKE_PHOTO -> {
                syncTakePhoto(syncStack, delivery)
            }
            DMEnums.SyncStackOperations.CHANGE_OWNER -> {
                syncChangeOwner(syncStack)
            }
            DMEnums.SyncStackOperations.UPDATE -> {
                syncUpdate(syncStack, delivery)
            }
            else -> {}
        }
    }

    /**
     * The server call takes the delivery's server ID and the new owner's userServerID. The REST
     * call also gets the entry's timestamp.
     */
    private suspend fun syncChangeOwner(syncStack: SyncStack){
        val result =
            if (Settings.SERVICE_TYPE != "REST"){
                networkRepo.changeDeliveryOwner(syncStack.key_ID, syncStack.userServerID)
                    .result
            }else{
                restRepo.changeDeliveryOwner(syncStack.key_ID, syncStack.userServerID, syncStack.timestamp)
                    .responseBody
            }
        // Comparing with true keeps the local delivery when the answer is false or null. Only a
        // confirmed owner change removes it.
        if (result == true){
            // Владелец сменён — удаляем поставку локально
            localRepo.deleteFromDbByServerId(syncStack.key_ID)
        }
    }

    private suspend fun syncTakePhoto(syncStack: SyncStack, delivery: Delivery){
        try {
            // Читаем данные файла
            val file = File("${Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY}/${delivery.serverID}/${syncStack.field}.png")
            // File.length() is 0 for a missing file. FileInputStream then throws
            // FileNotFoundException, which the catch below logs.
            val buffer = ByteArray(file.length().toInt())
            // Switching to Dispatchers.IO keeps the blocking read off the caller's dispatcher,
            // whatever context sync was called from.
            withContext(Dispatchers.IO) {
                BufferedInputStream(FileInputStream(file)).use { inputStream ->
                    inputStream.read(buffer, 0, buffer.size)
                }
            }
            // кодируем для передачи по сети
            val imgBody = Base64.encodeToString(buffer, Base64.DEFAULT)

            if (Settings.SERVICE_TYPE != "REST") {
                networkRepo.addDeliveryPhoto(syncStack.key_ID, imgBody, syncStack.field)
                    .result
            }else{
                restRepo.addDeliveryPhoto(syncStack.key_ID, imgBody, syncStack.field, syncStack.timestamp)
                    .responseBody
            }
        } catch (e: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, e)
        }
    }

    /**
     * The whole delivery object is sent to the server. Only the REST path adds the entry's
     * timestamp.
     */
    private suspend fun syncFinish(syncStack: SyncStack, delivery: Delivery){
        if (Settings.SERVICE_TYPE != "REST") {
            networkRepo.finishDelivery(delivery)
                .result
        }else{
            restRepo.finishDelivery(delivery, syncStack.timestamp)
                .responseBody
        }
    }

    private suspend fun syncUpdate(syncStack: SyncStack, delivery: Delivery){
        // A null field means there is nothing to update, so no request is made.
        val field = syncStack.field ?: return
        // This check is the reverse of the other handlers': REST is tested first here. Each branch
        // sends the whole delivery for the one field the entry names.
        if (Settings.SERVICE_TYPE == "REST") {
            when (field) {
                SyncStack.FIELD_DELIVERY_ADDRESS -> {
                    restRepo.updateDeliveryAddress(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_CLIENT_NOTIFICATION_TYPE -> {
                    restRepo.updateDeliveryClientNotificationType(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_COMMENT -> {
                    restRepo.updateDeliveryComment(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_DOC_STATUS -> {
                    restRepo.updateDeliveryDocStatus(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_PAY_STATUS -> {
                    restRepo.updateDeliveryPayStatus(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_EMAIL -> {
                    restRepo.updateDeliveryEmail(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_TYPE_PAY -> {
                    restRepo.updateDeliveryTypePay(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_CHEQUE_DATA -> {
                    restRepo.updateDeliveryChequeData(delivery, syncStack.timestamp)
                        .responseBody
                }
                SyncStack.FIELD_DELIVERY_IS_CANCELED -> {
                    restRepo.updateDeliveryIsCanceled(delivery, syncStack.timestamp)
                        .responseBody
                }

                // Only the REST branch handles this field. In the other branch it matches no case
                // and nothing is sent.
                SyncStack.FIELD_DOC_CHEQUE_EXTERNAL_ID -> {
                    restRepo.updateDeliveryChequeExternalId(delivery, syncStack.timestamp)
                        .responseBody
                }
            }
        }else{
            // This when is a statement with no else branch, so a field name not listed below is
            // skipped without a request or an error.
            when (field) {
                SyncStack.FIELD_DELIVERY_ADDRESS -> {
                    networkRepo.updateDeliveryAddress(delivery).result
                }
                SyncStack.FIELD_DELIVERY_CLIENT_NOTIFICATION_TYPE -> {
                    networkRepo.updateClientNotificationType(delivery).result
                }
                SyncStack.FIELD_DELIVERY_COMMENT -> {
                    networkRepo.updateDeliveryComment(delivery).result
                }
                SyncStack.FIELD_DELIVERY_DOC_STATUS -> {
                    networkRepo.updateDeliveryDocStatus(delivery).result
                }
                SyncStack.FIELD_DELIVERY_PAY_STATUS -> {
                    networkRepo.updateDeliveryPayStatus(delivery).result
                }
                SyncStack.FIELD_DELIVERY_EMAIL -> {
                    networkRepo.updateDeliveryEmail(delivery).result
                }
                SyncStack.FIELD_DELIVERY_TYPE_PAY -> {
                    networkRepo.updateDeliveryTypePay(delivery).result
                }
                SyncStack.FIELD_DELIVERY_CHEQUE_DATA -> {
                    networkRepo.updateDeliveryChequeData(delivery).result
                }
                SyncStack.FIELD_DELIVERY_IS_CANCELED -> {
                    networkRepo.updateDeliveryIsCanceled(delivery).result
                }
            }
        }
    }
}
