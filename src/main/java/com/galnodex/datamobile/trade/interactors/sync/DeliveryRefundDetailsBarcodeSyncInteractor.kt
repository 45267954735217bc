/*
 * Sends queued insert and delete entries for barcodes scanned against delivery refund detail rows
 * to the REST repository. An insert reloads the barcode row by the entry's key_ID and resolves its
 * parent detail row to get that row's server id. It then packs the four barcode forms into
 * BarcodeData and posts them with the entry's timestamp. A positive id from the server is then
 * saved back on the local barcode row.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_refund.DeliveryRefundDetailsBarcodeRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class DeliveryRefundDetailsBarcodeSyncInteractor : CoroutineScope {

    private val deliveryRefundDetailBarcodesLocalRepo = DeliveryRefundDetailsBarcodeLocalRepo()
    private val deliveryRefundDetailLocalRepo = DeliveryRefundDetailLocalRepo()
    private val restRepo = DeliveryRefundDetailsBarcodeRestRepo()

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * UPDATE and any other operation fall into the empty branch, so barcode edits are never sent
     * from this class.
     */
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> {
                syncInsert(syncStack)
            }
            DMEnums.SyncStackOperations.DELETE -> {
                syncDelete(syncStack)
            }
            else -> { }
        }
    }

    private suspend fun syncInsert(syncStack: SyncStack) {
        val item = deliveryRefundDetailBarcodesLocalRepo.getByRowId(syncStack.key_ID)
        if (item != null) {
            val detailItem = deliveryRefundDetailLocalRepo.getByRowId(item.deliveryRefundDetailsId)
            // A missing detail row yields 0 and the request is still sent. A detail whose own
            // insert stored 0 gives the same value.
            val detailServerId = detailItem?.serverID ?: 0

            val artCharId = item.artCharId
            val data = BarcodeData(
                item.barcodeRaw,
                item.barcodeFull,
                item.barcodeKiz,
                item.barcodeGs1
            )
            val res = restRepo.addDeliveryRefundDetailsBarcode(detailServerId, artCharId, data, syncStack.timestamp)
            val serverId = res.responseBody
            // A null or non-positive response leaves the local serverID as it was instead of
            // writing 0. For example, a body of 0 or -1 changes nothing.
            if (serverId != null && serverId > 0) {
                item.serverID = serverId
                deliveryRefundDetailBarcodesLocalRepo.updateServerId(item)
            }
        }
    }

    private suspend fun syncDelete(syncStack: SyncStack) {
        // DELETE is queued with the barcode's server id after its local row is gone.
        restRepo.deleteDeliveryRefundDetailsBarcode(syncStack.key_ID, syncStack.timestamp)
    }
}
