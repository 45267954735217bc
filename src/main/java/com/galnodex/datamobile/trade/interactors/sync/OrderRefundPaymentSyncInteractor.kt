/*
 * Sends a locally stored order-refund payment to the server when a sync-stack entry for it is
 * processed. sync dispatches on the entry's operation, and only INSERT leads to work. syncInsert
 * loads the payment by the entry's key and then its parent refund by the payment's docID, and
 * sends both through either the SOAP network repository or the REST repository. Connection
 * failures end the call quietly, and service errors are written to ErrorLog.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderRefundPaymentNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.order_refund.OrderRefundPaymentRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class OrderRefundPaymentSyncInteractor : CoroutineScope {
    /**
     * Coroutines launched from this instance run on the IO dispatcher, and the SupervisorJob keeps
     * one failed child from cancelling the scope or its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val syncRepo = SyncStackLocalRepo()
    var localPaymentRepo = OrderRefundPaymentLocalRepo()
    var localRepo = OrderRefundLocalRepo()
    var networkRepo = OrderRefundPaymentNetworkRepo()
    var restRepo = OrderRefundPaymentRestRepo()

    /**
     * Every operation other than INSERT falls into the empty branch and is ignored here.
     */
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> {
                syncInsert(syncStack)
            }
            else -> {}
        }
    }

    private suspend fun syncInsert(syncStack: SyncStack) {
        // If the payment lookup, or the refund lookup below, returns null, the method ends without
        // sending or logging anything.
        val payment = localPaymentRepo.getByRowID(syncStack.key_ID)
        if (payment != null) {
            val order = localRepo.getByRowID(payment.docID)
            // The payment is sent whatever SERVICE_TYPE is set to; the repository is chosen
            // below.
            if (order != null) {
                // Orders without a server ID, and every order under SOAP, are sent through the SOAP repository
                if (order.serverID == 0 || Settings.SERVICE_TYPE != "REST") {
                    val rb = networkRepo.addOrderRefundPayment(order, payment)

                    if (rb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                        // A connection failure returns early and writes no ErrorLog entry.
                        return
                    } else {
                        if (rb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                            ErrorLog(rb.soapResult.errorMessage).write()
                        }
                    }
                } else {
                    // Unlike the SOAP call, the REST call also passes the sync entry's timestamp.
                    val rb = restRepo.addOrderRefundPayment(order, payment, syncStack.timestamp)
                    if (rb.restState == RestState.ERROR_CONNECTION) {
                        return
                    } else {
                        if (rb.restState == RestState.ERROR_WS) {
                            // Only service errors are logged, with the server's message, and a
                            // success needs no further action here.
                            ErrorLog(rb.errorMessage).write()
                        }
                    }
                }
            }
        }
    }
}
