/*
 * Sends delivery payments queued on the sync stack to the server. sync loads the payment by the
 * entry's key_ID and acts only on INSERT. It passes the payment and its docID to the REST or SOAP
 * repository chosen by Settings.SERVICE_TYPE. Nothing is stored locally from the response.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryPaymentNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryPaymentRestRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class DeliveryPaymentSyncInteractor : CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo = DeliveryPaymentLocalRepo()
    private val networkRepo = DeliveryPaymentNetworkRepo()
    private val restRepo = DeliveryPaymentRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    /**
     * Declares Exception for Java callers; nothing here catches, so exceptions thrown by the
     * repositories reach the caller.
     */
    @Throws(Exception::class)
    suspend fun sync(syncStack: SyncStack) {
        // The row is fetched before the operation is checked, so a missing payment ends the call
        // for any operation.
        val model = localRepo.getByRowID(syncStack.key_ID) ?: return
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> syncInsert(syncStack = syncStack, model = model)
            else -> {}
        }
    }

    /**
     * Синхронизация добавления оплаты доставки.
     */
    private suspend fun syncInsert(syncStack: SyncStack, model: DeliveryPayment) {
        // REST работает по другому
        if (Settings.SERVICE_TYPE == "REST") {
            // REST
            restRepo.addDeliveryPayment(
                model.docID,
                model,
                syncStack.timestamp
            )
            // The REST response is not inspected, so REST failures are not logged here.
            return
        }

        // СОАП
        val soapResponse = networkRepo.addDeliveryPayment(
            model.docID,
            model
        )

        // При ошибке соединения выходим без изменений
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            // A connection failure returns without writing to ErrorLog.
            return
        }

        // Ошибку веб-сервиса записываем в журнал ошибок
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
            // Only ERROR_WS is logged; any other state ends the method with no further action.
            ErrorLog(soapResponse.soapResult.errorMessage).write()
        }
    }
}
