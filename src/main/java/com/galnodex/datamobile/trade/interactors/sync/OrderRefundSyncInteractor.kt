/*
 * Replays queued order-refund changes from a local sync stack against the server. sync reads the
 * entry's operation and hands it to one of four private handlers; every handler except delete
 * first loads the local refund by key_ID and does nothing if no row comes back. Each handler picks
 * its transport from Settings.SERVICE_TYPE: the REST repository, which also receives the entry's
 * timestamp, when the value is "REST", otherwise the network repository, whose results carry a
 * SOAP state. A successful insert writes the server's number and server ID back into the local
 * row.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderRefundNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.order_refund.OrderRefundRestRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class OrderRefundSyncInteractor : CoroutineScope {
    /**
     * Runs on the IO dispatcher; the SupervisorJob keeps one failed child coroutine from
     * cancelling the scope or its other children.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * The three repositories are public vars, so they can be replaced after construction; the
     * local one is read by every handler except syncDelete.
     */
    var localRepo = OrderRefundLocalRepo()
    var networkRepo = OrderRefundNetworkRepo()
    var restRepo = OrderRefundRestRepo()
    private val syncRepo: SyncStackLocalRepo = SyncStackLocalRepo()

    /**
     * Dispatches one stack entry by its operation; any operation other than the four listed falls
     * into the empty else and is ignored.
     */
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> syncInsert(syncStack)
            DMEnums.SyncStackOperations.UPDATE -> syncUpdate(syncStack)
            DMEnums.SyncStackOperations.DELETE -> syncDelete(syncStack)
            DMEnums.SyncStackOperations.FINISH -> syncFinish(syncStack)
            else -> {}
        }
    }

    /**
     * Sends a finish for an existing local refund. A connection error returns at once without a
     * log entry, while a web-service error is written to ErrorLog; the outcome is not returned to
     * the caller either way.
     */
    private suspend fun syncFinish(syncStack: SyncStack) {
        localRepo.getByRowID(syncStack.key_ID)?.let {
            if(Settings.SERVICE_TYPE == "REST"){
                val response = restRepo.finishOrderRefund(it, syncStack.timestamp)
                if(response.restState == RestState.ERROR_CONNECTION) return
                if(response.restState == RestState.ERROR_WS){
                    ErrorLog(response.errorMessage).write()
                }
            } else{
                val response = networkRepo.finishOrderRefund(it)
                if(response.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
                if(response.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS){
                    ErrorLog(response.soapResult.errorMessage).write()
                }
            }
        }
    }

    /**
     * Unlike the other handlers this reads no local row and sends only key_ID, so it still runs
     * when the local refund is absent. Error handling matches syncFinish.
     */
    private suspend fun syncDelete(syncStack: SyncStack) {
        if(Settings.SERVICE_TYPE == "REST"){
            val response = restRepo.deleteOrderRefund(syncStack.key_ID, syncStack.timestamp)
            if(response.restState == RestState.ERROR_CONNECTION) return
            if(response.restState == RestState.ERROR_WS){
                ErrorLog(response.errorMessage).write()
            }
        } else{
            val response = networkRepo.deleteOrderRefund(syncStack.key_ID)
            if(response.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
            if(response.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS){
                ErrorLog(response.soapResult.errorMessage).write()
            }
        }
    }

    /**
     * Creates the refund on the server for the entry's userServerID. Here connection and
     * web-service errors are both logged and there is no early return, so the response body is
     * still applied whenever it is present.
     */
    private suspend fun syncInsert(syncStack: SyncStack) {
        localRepo.getByRowID(syncStack.key_ID)?.let {
            if(Settings.SERVICE_TYPE == "REST"){
                val response = restRepo.createOrderRefund(syncStack.userServerID, it, syncStack.timestamp)
                if(response.restState == RestState.ERROR_CONNECTION || response.restState == RestState.ERROR_WS)
                    ErrorLog(response.errorMessage).write()
                // The local record (it) gets a combined number: innerID 12 and server number 345
                // give "12 / 345". The number is saved first, then serverID is set and saved by
                // its own update call.
                response.responseBody?.let { orderRefund->
                    it.number = "${it.innerID} / ${orderRefund.number}"
                    localRepo.updateNumber(it)
                    it.serverID = orderRefund.serverID
                    localRepo.updateServerID(it)
                }
            } else{
                val response = networkRepo.createOrderRefund(syncStack.userServerID, it)
                if(response.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION
                    || response.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
                    ErrorLog(response.soapResult.errorMessage).write()

                // Same write-back as the REST path, taken from the network response's orderRefund.
                response.orderRefund?.let { networkOrderRefund->
                    it.number = "${it.innerID} / ${networkOrderRefund.number}"
                    localRepo.updateNumber(it)
                    it.serverID = networkOrderRefund.serverID
                    localRepo.updateServerID(it)
                }
            }
        }
    }

    /**
     * Pushes one changed field of the local refund, chosen by syncStack.field; a field value that
     * matches no branch sends nothing.
     */
    private suspend fun syncUpdate(syncStack: SyncStack) {
        localRepo.getByRowID(syncStack.key_ID)?.let {
            if(Settings.SERVICE_TYPE == "REST"){
                // This return is non-local: because let is inline, a null field leaves syncUpdate
                // itself.
                when(syncStack.field ?: return){
                    SyncStack.FIELD_ORDER_REFUND_ADDRESS -> restRepo.updateOrderRefundAddress(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_CLIENT_NOTIFICATION_TYPE -> restRepo.updateOrderRefundClientNotificationType(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_COMMENT -> restRepo.updateOrderRefundComment(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_DOC_STATUS -> restRepo.updateOrderRefundDocStatus(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_PAY_STATUS -> restRepo.updateOrderRefundPayStatus(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_EMAIL -> restRepo.updateOrderRefundEmail(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_TYPE_PAY -> restRepo.updateOrderRefundTypePay(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_CHEQUE_DATA -> restRepo.updateOrderRefundChequeData(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_PARTNER -> restRepo.updateOrderRefundPartner(it, syncStack.timestamp)
                    SyncStack.FIELD_ORDER_REFUND_PHONE -> restRepo.updateOrderRefundPhone(it, syncStack.timestamp)
                    // This field has a branch only on the REST path; on the other path it matches
                    // nothing and no call is made.
                    SyncStack.FIELD_DOC_CHEQUE_EXTERNAL_ID -> restRepo.updateOrderRefundChequeExternalId(it, syncStack.timestamp)
                }
            } else{
                // A null field skips the whole block, with the same effect as the return on the
                // REST path.
                syncStack.field?.let { field ->
                    when(field){
                        SyncStack.FIELD_ORDER_REFUND_ADDRESS -> networkRepo.updateOrderRefundAddress(it)
                        SyncStack.FIELD_ORDER_REFUND_CLIENT_NOTIFICATION_TYPE -> networkRepo.updateOrderRefundClientNotificationType(it)
                        SyncStack.FIELD_ORDER_REFUND_COMMENT -> networkRepo.updateOrderRefundComment(it)
                        SyncStack.FIELD_ORDER_REFUND_DOC_STATUS -> networkRepo.updateOrderRefundDocStatus(it)
                        SyncStack.FIELD_ORDER_REFUND_PAY_STATUS -> networkRepo.updateOrderRefundPayStatus(it)
                        SyncStack.FIELD_ORDER_REFUND_EMAIL -> networkRepo.updateOrderRefundEmail(it)
                        SyncStack.FIELD_ORDER_REFUND_TYPE_PAY -> networkRepo.updateOrderRefundTypePay(it)
                        SyncStack.FIELD_ORDER_REFUND_CHEQUE_DATA -> networkRepo.updateOrderRefundChequeData(it)
                        SyncStack.FIELD_ORDER_REFUND_PARTNER -> networkRepo.updateOrderRefundPartner(it)
                        SyncStack.FIELD_ORDER_REFUND_PHONE -> networkRepo.updateOrderRefundPhone(it)
                    }
                }
            }


        }
    }
}
