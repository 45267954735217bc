/*
 * Pushes newly created delivery refund payments to the REST repository, and only INSERT entries
 * are acted on. The payment row is reloaded by the entry's key_ID, and its parent delivery refund
 * is loaded by docID. Both objects go to the REST call with the entry's timestamp. Nothing from
 * the response is stored locally.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryRefundPaymentNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_refund.DeliveryRefundPaymentRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class DeliveryRefundPaymentSyncInteractor : CoroutineScope {

    private val deliveryRefundPaymentLocalRepo = DeliveryRefundPaymentLocalRepo()
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val networkRepo = DeliveryRefundPaymentNetworkRepo()
    private val restRepo = DeliveryRefundPaymentRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    @Throws(Exception::class)
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> {
                syncInsert(syncStack)
            }
            else -> { }
        }
    }

    @Throws(Exception::class)
    private suspend fun syncInsert(syncStack: SyncStack) {
        // Either lookup returning null ends the insert quietly, so a payment whose row or parent
        // document is gone sends no request.
        val payment = deliveryRefundPaymentLocalRepo.getByRowID(syncStack.key_ID) ?: return
        val document = deliveryRefundLocalRepo.getByRowID(payment.docID) ?: return

        // The whole document object is passed along with the payment, so the REST repository takes
        // the document's fields from it directly.
        restRepo.addDeliveryRefundPayment(payment, document, syncStack.timestamp)
    }
}
