/*
 * Sends locally added order payments to the server, one sync-stack entry at a time. Only INSERT
 * entries are handled. The payment is loaded by key_ID, then its order through docID, and the
 * order's server ID is sent with the request. A web-service error is written to the error log,
 * while a connection error is dropped without a record.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.order.OrderPaymentRestRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class OrderPaymentSyncInteractor  : CoroutineScope {
    override val coroutineContext = Dispatchers.IO + SupervisorJob()
    private val orderLocalRepo = OrderLocalRepo()
    private val orderPaymentLocalRepo = OrderPaymentLocalRepo()
    private val restRepo = OrderPaymentRestRepo()

    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> syncInsert(syncStack)
            else -> {}
        }
    }

    // Синхронизировать добавление платежа
    private suspend fun syncInsert(syncStack: SyncStack) {
        val orderPayment = orderPaymentLocalRepo.getByRowID(syncStack.key_ID) ?: return
        val order = orderLocalRepo.getByRowID(orderPayment.docID) ?: return
        // An order whose serverID is 0 has no server ID to send with, so the payment is skipped.
        if (order.serverID == 0) return
        var responseData: RestResponse<Boolean>? = null
        withContext(Dispatchers.IO) {
            responseData = restRepo.addOrderPayment(orderServerID = order.serverID,
                payment = orderPayment, timestamp = syncStack.timestamp)
        }
        responseData?.let {rd ->
            if (rd.restState == RestState.ERROR_CONNECTION) return
            if (rd.restState == RestState.ERROR_WS) {
                // The server's error message is stored locally through ErrorLog.write.
                val error = ErrorLog(rd.errorMessage)
                error.write()
            }
        }
    }
}
