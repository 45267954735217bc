/*
 * Replays one queued sync-stack entry for a client refund document against the server. sync loads
 * the local document by the entry's key_ID and dispatches on the entry's operation to one private
 * handler. Each handler picks the network repo or the REST repo from Settings.SERVICE_TYPE, and
 * REST calls pass the entry's timestamp as clientMutationId. Only insert and delete write anything
 * back to the local database: insert stores the server id and number, and delete removes the row
 * after the server confirms.
 */
package com.galnodex.datamobile.trade.interactors.sync

import android.util.Base64
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ExceptionSource
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SyncStackOperations
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryRefundNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_refund.DeliveryRefundRestRepo
import java.io.BufferedInputStream
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

// Интерактор синхронизації документу Повернення от клієнта
class DeliveryRefundSyncInteractor : CoroutineScope {

    /**
     * Main dispatcher with a SupervisorJob, so a failing child launched in this scope does not
     * cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Supplies the document for every entry and receives the server id, number and deletions
     * written back by the handlers.
     */
    private val localRepo = DeliveryRefundLocalRepo()
    private val networkRepo = DeliveryRefundNetworkRepo()
    private val restRepo = DeliveryRefundRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    suspend fun sync(syncStack: SyncStack) {
        // If no local row matches key_ID, the entry is dropped with no error. This includes
        // CHANGE_OWNER, even though its handler never uses the document.
        val deliveryRefund = localRepo.getByRowID(syncStack.key_ID) ?: return

        // Operations not listed fall through to the empty else branch and do nothing.
        when (syncStack.operation) {
            SyncStackOperations.INSERT -> syncInsert(syncStack, deliveryRefund)
            SyncStackOperations.DELETE -> syncDelete(syncStack, deliveryRefund)
            SyncStackOperations.UPDATE -> syncUpdate(syncStack, deliveryRefund)
            SyncStackOperations.CHANGE_OWNER -> syncChangeOwner(syncStack)
            SyncStackOperations.TAKE_PHOTO -> syncTakePhoto(syncStack, deliveryRefund)
            SyncStackOperations.FINISH -> syncFinish(syncStack, deliveryRefund)
            else -> {}
        }
    }

    private suspend fun syncChangeOwner(syncStack: SyncStack) {
        // Every value other than exactly "REST" selects the network repo.
        if (Settings.SERVICE_TYPE != "REST") {
            val change = networkRepo.changeDeliveryRefundOwner(
                deliveryRefundInnerID = syncStack.key_ID,
                newOwnerServerID = syncStack.userServerID
            )
            change.result
        } else {
            // Only this REST call is moved to the IO dispatcher. The other REST calls in this
            // class run on the caller's dispatcher.
            withContext(Dispatchers.IO) {
                // Both branches pass key_ID, the local row id, as the document identifier, and the
                // new owner comes from the entry's userServerID.
                val response = restRepo.changeDeliveryRefundOwner(
                    deliveryRefundID = syncStack.key_ID,
                    newOwnerServerID = syncStack.userServerID,
                    clientMutationId = syncStack.timestamp
                )
                // A null body counts as false.
                response.responseBody ?: false
            }
        }
    }

    // Віддалена операція
    // Insert на сервері
    private suspend fun syncInsert(syncStack: SyncStack, deliveryRefund: DeliveryRefund) {
        // Is null when the chosen repo returns no document. In that case the local row is left
        // unchanged.
        val insertedDocument: DeliveryRefund? = if (Settings.SERVICE_TYPE != "REST") {
            val inserted = networkRepo.createDeliveryRefund(
                currentUserSeverID = syncStack.userServerID,
                deliveryRefund = deliveryRefund
            )
            inserted.deliveryRefund
        } else {
            val response = restRepo.createDeliveryRefund(
                currentUserSeverID = syncStack.userServerID,
                deliveryRefund = deliveryRefund,
                clientMutationId = syncStack.timestamp
            )
            response.responseBody
        }

        insertedDocument?.let {
            // Оновлюємо серверний ідентифікатор локального документу
            deliveryRefund.serverID = it.serverID
            // The server-assigned document number is copied together with the server id.
            deliveryRefund.number = it.number
            // Both fields are set on the object before it is persisted, because each update call
            // writes from that same object.
            localRepo.updateServerID(deliveryRefund)
            localRepo.updateNumber(deliveryRefund)
        }
    }

    // Віддалена операція
    // Delete на сервері
    private suspend fun syncDelete(syncStack: SyncStack, deliveryRefund: DeliveryRefund) {
        // Delete always goes through the REST repo, whatever SERVICE_TYPE says.
        val response = restRepo.deleteDeliveryRefund(
            deliveryRefund,
            clientMutationId = syncStack.timestamp
        )
        // Only an explicit true removes the local row. A false or null body leaves it in place.
        if (response.responseBody == true) {
            localRepo.deleteFromDBbyId(deliveryRefund.innerID)
        }
    }

    // Віддалена операція Update по полю
    // Update на сервері
    private suspend fun syncUpdate(syncStack: SyncStack, deliveryRefund: DeliveryRefund) {
        // UPDATE entries that carry no field name are ignored.
        val field = syncStack.field ?: return

        if (Settings.SERVICE_TYPE == "REST") {
            // Each field name maps to one server call that sends the current local document.
            // Unmatched names do nothing.
            when (field) {
                SyncStack.FIELD_DELIVERY_REFUND_ADDRESS -> {
                    restRepo.updateDeliveryRefundAddress(deliveryRefund, syncStack.timestamp)
                }
                SyncStack.FIELD_DELIVERY_REFUND_CLIENT_NOTIFICATION_TYPE -> {
                    restRepo.updateDeliveryRefundClientNotificationType(deliveryRefund, syncStack.timestamp)
                }
                SyncStack.FIELD_DELIVERY_REFUND_COMMENT -> {
                    restRepo.updateDeliveryRefundComment(deliveryRefund, syncStack.timestamp )
                }
                SyncStack.FIELD_DELIVERY_REFUND_DOC_STATUS -> {
                    restRepo.updateDeliveryRefundDocStatus(deliveryRefund, syncStack.timestamp)
                }
                SyncStack.FIELD_DELIVERY_REFUND_PAY_STATUS -> {
                    restRepo.updateDeliveryRefundPayStatus(deliveryRefund, syncStack.timestamp)
                }
                SyncStack.FIELD_DELIVERY_REFUND_EMAIL -> {
                    restRepo.updateDeliveryRefundEmail(deliveryRefund, syncStack.timestamp)
                }
                SyncStack.FIELD_DELIVERY_REFUND_TYPE_PAY -> {
                    restRepo.updateDeliveryRefundTypePay(deliveryRefund, syncStack.timestamp)
                }
                SyncStack.FIELD_DELIVERY_REFUND_CHEQUE_DATA -> {
                    restRepo.updateDeliveryRefundChequeData(deliveryRefund, syncStack.timestamp)
                }
                SyncStack.FIELD_DELIVERY_REFUND_IS_CANCELED -> {
                    restRepo.setDeliveryRefundIsCanceled(deliveryRefund, syncStack.timestamp)
                }
                // This field has a case only on the REST branch. The network branch has no
                // matching case, so such entries do nothing there.
                SyncStack.FIELD_DOC_CHEQUE_EXTERNAL_ID -> {
                    restRepo.updateDeliveryRefundChequeExternalId(deliveryRefund, syncStack.timestamp)
                }
            }
        } else {
            when (field) {
                SyncStack.FIELD_DELIVERY_REFUND_ADDRESS -> {
                    networkRepo.updateDeliveryRefundAddress(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_CLIENT_NOTIFICATION_TYPE -> {
                    networkRepo.updateDeliveryRefundClientNotificationType(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_COMMENT -> {
                    networkRepo.updateDeliveryRefundComment(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_DOC_STATUS -> {
                    networkRepo.updateDeliveryRefundDocStatus(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_PAY_STATUS -> {
                    networkRepo.updateDeliveryRefundPayStatus(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_EMAIL -> {
                    networkRepo.updateDeliveryRefundEmail(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_TYPE_PAY -> {
                    networkRepo.updateDeliveryRefundTypePay(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_CHEQUE_DATA -> {
                    networkRepo.updateDeliveryRefundChequeData(
                        deliveryRefund,
                    ).result
                }
                SyncStack.FIELD_DELIVERY_REFUND_IS_CANCELED -> {
                    networkRepo.setDeliveryRefundIsCanceled(
                        deliveryRefund,
                    ).result
                }
            }
        }
    }

    // Відіслати фото
    private suspend fun syncTakePhoto(syncStack: SyncStack, deliveryRefund: DeliveryRefund) {
        // A photo can only be attached once the document has a positive serverID, which syncInsert
        // copies from the server response. Otherwise the attempt is logged and skipped.
        if (deliveryRefund.serverID <= 0) {
            ExceptionModel.logException(
                source = ExceptionSource.SYNC,
                message = "syncTakePhoto: deliveryRefund.serverID <= 0"
            )
            return
        }

        try {
            // The path is built from the document's innerID and the entry's field. For example,
            // innerID 15 and field "photo1" give the photos folder followed by "/15/photo1.png".
            var photoPath = Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND + "/"
            photoPath += deliveryRefund.innerID.toString()
            photoPath += "/"
            photoPath += syncStack.field
            photoPath += ".png"

            val photoFile = File(photoPath)
            // The buffer is sized from the file length narrowed to Int. A missing file has length
            // 0, and opening its stream then throws, which the catch below logs.
            val photoBuffer: ByteArray = ByteArray(photoFile.length().toInt())
            withContext(Dispatchers.IO) {
                // use closes the stream even if the read throws.
                BufferedInputStream(photoFile.inputStream()).use {
                    it.read(photoBuffer, 0, photoBuffer.size)
                }
            }

            // Android's DEFAULT flag wraps the Base64 output with line breaks. The server
            // therefore receives a multi-line string.
            val imageBase64Encoded = Base64.encodeToString(photoBuffer, Base64.DEFAULT)

            if (Settings.SERVICE_TYPE != "REST") {
                // A null field throws here. It has also already produced a path ending in
                // "null.png", and either failure is caught below.
                networkRepo.addDeliveryRefundPhoto(
                    deliveryRefundID = deliveryRefund.serverID,
                    photoBase64 = imageBase64Encoded,
                    photoNameField = syncStack.field!!,
                ).result
            } else {
                // The REST upload also sends the entry timestamp as clientMutationId, unlike the
                // network call.
                restRepo.addDeliveryRefundPhoto(
                    deliveryRefundID = deliveryRefund.serverID,
                    photoBase64 = imageBase64Encoded,
                    photoNameField = syncStack.field!!,
                    clientMutationId = syncStack.timestamp
                ).responseBody
            }

        } catch (ex: Exception) {
            // Any failure in reading, encoding or uploading is logged and swallowed, so sync
            // returns normally to its caller.
            ExceptionModel.logException(ExceptionSource.SYNC, ex)
        }
    }

    // Закрити документ
    private suspend fun syncFinish(syncStack: SyncStack, deliveryRefund: DeliveryRefund) {
        // Finishing uses the same REST or network split as the other handlers, and no local state
        // is changed afterwards.
        if (Settings.SERVICE_TYPE != "REST") {
            networkRepo.finishDeliveryRefund(deliveryRefund).result
        } else {
            restRepo.finishDeliveryRefund(deliveryRefund, syncStack.timestamp)
        }
    }
}
