/*
 * Replays queued delivery-detail operations from the sync stack against the server. sync picks a
 * handler by the entry's operation, and each handler reloads the detail row by key_ID. Cancel and
 * recancel go over SOAP or REST depending on Settings.SERVICE_TYPE, while update and empty-cancel
 * use REST only. A positive server ID returned by a cancel is written back to the local row. SOAP
 * connection errors end a handler with no local change, and web-service errors are written to
 * ErrorLog.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDetailNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDetailRestRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class DeliveryDetailSyncInteractor : CoroutineScope {

    /**
     * Runs on the IO dispatcher; the SupervisorJob keeps a failing child coroutine of this scope
     * from cancelling its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
    private val deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private val networkRepo = DeliveryDetailNetworkRepo()
    private val restRepo = DeliveryDetailRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    /**
     * Operations other than the four listed fall into the else branch and are ignored here.
     */
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.CANCEL_DETAIL -> syncCancelDeliveryDetail(syncStack = syncStack)
            DMEnums.SyncStackOperations.RECANCEL_DETAIL -> syncRecancelDeliveryDetail(syncStack = syncStack)
            DMEnums.SyncStackOperations.UPDATE -> syncUpdateCancelDeliveryDetail(syncStack = syncStack)
            DMEnums.SyncStackOperations.CANCEL_EMPTY_DETAIL -> syncCancelEmptyDeliveryDetail(syncStack = syncStack)
            else -> {}
        }
    }

    /**
     * Синхронизация отмены отгрузки в приходе.
     */
    private suspend fun syncCancelDeliveryDetail(syncStack: SyncStack) {
        // model and deliveryDetail come from the same key_ID lookup; a missing row ends the
        // handler before any server call.
        val model = deliveryDetailLocalRepo.getByRowID(syncStack.key_ID) ?: return

        val deliveryDetail = deliveryDetailLocalRepo.getByRowID(syncStack.key_ID) ?: return

        var result = 0

        // Any SERVICE_TYPE other than exactly "REST" takes the SOAP path.
        if (Settings.SERVICE_TYPE != "REST") {
            // СОАП
            val soapResponse = networkRepo.CancelDeliveryDetail(
                deliveryDetail,
                model
            )

            // При ошибке соединения выходим без изменений
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                return
            }

            // Ошибку веб-сервиса записываем в журнал ошибок
            if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                // Записываем в ErrorLog
                ErrorLog(soapResponse.soapResult.errorMessage).write()
            }

            // Reached on success or after an ERROR_WS has been logged; in both cases the
            // response's result is used.
            result = soapResponse.result
        } else {
            // REST
            val restResponse = restRepo.CancelDeliveryDetail(
                deliveryDetail,
                model,
                syncStack.timestamp
            )

            // A null body counts as 0.
            result = restResponse.responseBody ?: 0
        }

        // Only a positive ID counts as success. A null REST body gives 0 and changes nothing,
        // while a result of 57 sets serverID 57 on the row and on its barcodes, found through the
        // row's innerID.
        if (result > 0) {
            // Обновляем серверный ID строки и её штрихкодов
            deliveryDetail.serverID = result
            deliveryDetailLocalRepo.updateServerID(deliveryDetail)
            deliveryDetailBarcodesLocalRepo.updateDeliveryDetailServerIdByRowId(
                result, deliveryDetail.innerID)
        }
    }

    /**
     * Синхронизация восстановления отмены отгрузки в приходе.
     */
    private suspend fun syncRecancelDeliveryDetail(syncStack: SyncStack) {
        // model may be null here; the SOAP call then sends -1 as the server ID.
        val model = deliveryDetailLocalRepo.getByRowID(syncStack.key_ID)

        // REST работает по другому
        if (Settings.SERVICE_TYPE == "REST") {
            // REST
            withContext(Dispatchers.IO) {
                // REST identifies the row by the local key_ID plus the entry's timestamp rather
                // than by a server ID, and its response is not checked.
                restRepo.RecancelDeliveryDetail(
                    syncStack.key_ID,
                    syncStack.timestamp
                )
            }

            return
        }

        // СОАП
        val soapResponse = networkRepo.RecancelDeliveryDetail(
            model?.serverID ?: -1
        )

        // При ошибке соединения выходим без изменений
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return
        }

        // Ошибку веб-сервиса записываем в журнал ошибок
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
            ErrorLog(soapResponse.soapResult.errorMessage).write()
        }
    }

    /**
     * Синхронизация обновления отмены продукции в приходе.
     */
    private suspend fun syncUpdateCancelDeliveryDetail(syncStack: SyncStack) {
        // Handled through REST whatever SERVICE_TYPE is; a missing row skips the call.
        val deliveryDetail = deliveryDetailLocalRepo.getByRowID(syncStack.key_ID) ?: return
        restRepo.updateCancelQtyDeliveryDetail(
            deliveryDetail,
            syncStack.timestamp
        )
    }

    /**
     * Синхронизация удаления отгрузки пустой продукции.
     */
    private suspend fun syncCancelEmptyDeliveryDetail(syncStack: SyncStack)
    {
        // Always sent through REST. model, which is passed as the second argument, has qty set to
        // 0 before the request.
        val model = deliveryDetailLocalRepo.getByRowID(syncStack.key_ID) ?: return
        val deliveryDetail = deliveryDetailLocalRepo.getByRowID(syncStack.key_ID)
        // Отменяется строка с нулевым количеством
        model.qty = 0.0
        if (deliveryDetail == null) { return }
        val restResponse = restRepo.CancelDeliveryDetail(
            deliveryDetail,
            model,
            syncStack.timestamp
        )
        val result = restResponse.responseBody ?: 0

        // Unlike the regular cancel, a positive ID updates only the row and not its barcodes.
        if (result > 0) {
            deliveryDetail.serverID = result
            deliveryDetailLocalRepo.updateServerID(deliveryDetail)
        }
    }
}
