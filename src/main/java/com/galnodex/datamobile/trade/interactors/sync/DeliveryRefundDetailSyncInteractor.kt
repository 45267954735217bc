/*
 * Replays one queued sync entry for a delivery refund detail row against the REST repository, and
 * the entry's operation picks the call. Update and insert first reload the row from the local
 * store by the entry's key_ID. Insert also loads the parent delivery refund so it can send that
 * document's server id. Delete sends key_ID as it is. After an insert, the id the server returns
 * is written back to the local row.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_refund.DeliveryRefundDetailRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class DeliveryRefundDetailSyncInteractor : CoroutineScope {

    private val deliveryRefundDetailLocalRepo = DeliveryRefundDetailLocalRepo()
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val restRepo = DeliveryRefundDetailRestRepo()

    /**
     * Work runs on the IO dispatcher under a SupervisorJob, so one failed child coroutine does not
     * cancel the others in this scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * Only UPDATE, INSERT and DELETE entries lead to a request; any other operation returns
     * without doing anything.
     */
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.UPDATE -> {
                syncUpdate(syncStack)
            }
            DMEnums.SyncStackOperations.INSERT -> {
                syncInsert(syncStack)
            }
            DMEnums.SyncStackOperations.DELETE -> {
                syncDelete(syncStack)
            }
            else -> {}
        }
    }

    private suspend fun syncUpdate(syncStack: SyncStack) {
        val item = deliveryRefundDetailLocalRepo.getByRowId(syncStack.key_ID)
        // A row that is no longer in the local store is skipped silently, so the entry produces no
        // request.
        if (item != null) {
            restRepo.updateDeliveryRefundDetail(item, syncStack.timestamp)
        }
    }

    private suspend fun syncInsert(syncStack: SyncStack) {
        val item = deliveryRefundDetailLocalRepo.getByRowId(syncStack.key_ID)
        if (item != null) {
            val doc = deliveryRefundLocalRepo.getByRowID(item.deliveryRefundID)
            // A missing parent document also skips the insert, and the detail then keeps no server
            // id.
            if (doc != null) {
                val res = restRepo.addDeliveryRefundDetail(item, doc.serverID, syncStack.timestamp)
                // A null response body stores 0. For example, a body of 57 sets serverID to 57,
                // and updateServerID saves it.
                item.serverID = res.responseBody ?: 0
                deliveryRefundDetailLocalRepo.updateServerID(item)
            }
        }
    }

    private suspend fun syncDelete(syncStack: SyncStack) {
        restRepo.deleteDeliveryRefundDetail(syncStack.key_ID, syncStack.timestamp)
    }
}
