/*
 * Sends queued order-refund-detail barcode changes to the server, routed in sync by operation.
 * DELETE and CANCEL_DETAIL send a barcode object holding only the queued key, without a local
 * lookup. INSERT reloads the barcode, replaces its detail reference with the detail's server ID,
 * and stores any positive server ID returned.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.order_refund.OrderRefundDetailsBarcodeRestRepo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class OrderRefundDetailsBarcodeSyncInteractor : CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo = OrderRefundDetailsBarcodeLocalRepo()
    private val orderRefundDetailLocalRepo = OrderRefundDetailLocalRepo()
    private val restRepo = OrderRefundDetailsBarcodeRestRepo()

    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.DELETE -> {
                syncDeleteOrderDetailBarcode(syncStack)
            }

            DMEnums.SyncStackOperations.INSERT -> {
                syncAddOrderDetailBarcode(syncStack)
            }

            DMEnums.SyncStackOperations.CANCEL_DETAIL -> {
                syncDeleteAllOrderDetailBarcode(syncStack)
            }

            else -> {}
        }
    }

    /**
     * The queued key is the barcode's server id, and the response is not checked.
     */
    private suspend fun syncDeleteOrderDetailBarcode(syncStack: SyncStack) {
        val barcode = OrderRefundDetailsBarcode(
            serverID = syncStack.key_ID
        )
        restRepo.deleteOrderRefundDetailsBarcode(barcode, syncStack.timestamp)
    }


    private suspend fun syncAddOrderDetailBarcode(syncStack: SyncStack) {
        // A barcode row that no longer exists ends the step without a request.
        val barcode = localRepo.getByRowID(syncStack.key_ID) ?: return

        val orderRefundDetail = orderRefundDetailLocalRepo.getByRowID(barcode.orderRefundDetailsId)
        // The loaded object's local detail ID is overwritten with the detail's server ID, and a
        // missing detail row gives 0; for example, detail row 12 with server ID 340 is sent as
        // 340.
        barcode.orderRefundDetailsId = orderRefundDetail?.serverID ?: 0

        val response = restRepo.addOrderRefundDetailsBarcode(barcode, syncStack.timestamp)
        // A null body ends the step, and an ID of zero or below is not stored.
        val newServerID: Int = response.responseBody ?: return
        if (newServerID > 0) {
            barcode.serverID = newServerID
            localRepo.updateServerID(barcode)
        }

    }

    private suspend fun syncDeleteAllOrderDetailBarcode(syncStack: SyncStack) {
        // Here the key fills the detail ID, not the barcode ID, and the response is not checked.
        val barcode = OrderRefundDetailsBarcode(
            orderRefundDetailsId = syncStack.key_ID
        )
        restRepo.deleteAllOrderRefundDetailsBarcode(barcode, syncStack.timestamp)
    }
}
