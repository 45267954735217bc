/*
 * Pushes queued order-detail barcode changes from the local sync stack to the server. sync picks a
 * handler by the entry's operation and ignores any other operation. An insert loads the local
 * barcode, swaps its order-detail reference for that detail's server ID, and stores the ID the
 * server returns when it is positive. Both deletes send a bare barcode built from key_ID alone,
 * and their replies are read but not used.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.order.OrderDetailsBarcodeRestRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class OrderDetailsBarcodeSyncInteractor : CoroutineScope {
    override val coroutineContext = Dispatchers.IO + SupervisorJob()
    private val localRepo = OrderDetailsBarcodeLocalRepo()
    private val orderDetailLocalRepo = OrderDetailLocalRepo()
    private val restRepo = OrderDetailsBarcodeRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> syncAddOrderDetailBarcode(syncStack)
            DMEnums.SyncStackOperations.DELETE -> syncDeleteOrderDetailBarcode(syncStack)
            DMEnums.SyncStackOperations.CANCEL_DETAIL -> syncDeleteAllOrderDetailBarcode(syncStack)
            else -> {}
        }
    }

    private suspend fun syncDeleteOrderDetailBarcode(syncStack: SyncStack) {
        val orderDetailsBarcode = OrderDetailsBarcode().apply {
            // For a single delete, key_ID is sent directly as the barcode's server ID, with no
            // local lookup.
            serverID = syncStack.key_ID
        }
        restRepo.deleteOrderDetailsBarcode(
            orderDetailsBarcode = orderDetailsBarcode,
            timestamp = syncStack.timestamp).responseBody
    }

    private suspend fun syncAddOrderDetailBarcode(syncStack: SyncStack) {
        // A missing local row ends the insert silently, so this entry produces no request.
        val orderDetailsBarcode = localRepo.getByRowID(syncStack.key_ID) ?: return

        val orderDetail = orderDetailLocalRepo.getByRowID(orderDetailsBarcode.orderDetails_ID)
        // Replaces the local order-detail row ID with that detail's server ID before sending; a
        // missing detail sends 0.
        orderDetailsBarcode.orderDetails_ID = orderDetail?.serverID ?: 0

        val prevOdOnServerID = restRepo.addOrderDetailsBarcode(orderDetailsBarcode,
            syncStack.timestamp).responseBody

        // A null reply counts as 0, so only a positive ID such as 57 is written back through
        // updateServerID.
        val newOrderDetailOnServerID = prevOdOnServerID ?: 0
        if (newOrderDetailOnServerID > 0) {
            orderDetailsBarcode.serverID = newOrderDetailOnServerID
            localRepo.updateServerID(orderDetailsBarcode)
        }
    }

    private suspend fun syncDeleteAllOrderDetailBarcode(syncStack: SyncStack) {
        val orderDetailsBarcode = OrderDetailsBarcode().apply {
            // key_ID goes into orderDetails_ID, the only field set, for the delete-all request.
            orderDetails_ID = syncStack.key_ID
        }
        restRepo.deleteAllOrderDetailsBarcode(
            orderDetailsBarcode = orderDetailsBarcode,
            timestamp = syncStack.timestamp).responseBody
    }
}
