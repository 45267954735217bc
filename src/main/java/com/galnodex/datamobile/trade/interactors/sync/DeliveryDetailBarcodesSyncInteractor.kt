/*
 * Replays one sync-stack entry for delivery-detail barcodes against the server. sync picks a
 * handler from the entry's operation. The handlers for adding and cancelling a barcode load its
 * local row by key_ID, send it, and save a positive server ID from the response back onto that
 * row. DELETE entries are split by their field into a deletion or a recancel. A null or
 * non-positive response body leaves the local row unchanged.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDetailBarcodesRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class DeliveryDetailBarcodesSyncInteractor: CoroutineScope {

    /**
     * SupervisorJob keeps one failing child coroutine launched in this scope from cancelling its
     * siblings; the getter rebuilds the context on each read but always with the same job.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private val deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
    private val restRepo = DeliveryDetailBarcodesRestRepo()

    suspend fun sync(syncStack: SyncStack) {
        // Operations other than the four handled below fall to the else branch and are skipped
        // without any call.
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> {
                syncAddDeliveryDetailsBarcode(syncStack)
            }
            DMEnums.SyncStackOperations.DELETE -> {
                // Может быть Отмена или удаление
                deleteOrRecancel(syncStack)
            }
            DMEnums.SyncStackOperations.CANCEL_DETAIL -> {
                syncCancelDeliveryDetailBarcode(syncStack)
            }
            DMEnums.SyncStackOperations.RECANCEL_DETAIL -> {
                syncRecancelAllDeliveryDetailBarcodes(syncStack)
            }
            else -> Unit
        }
    }

    private suspend fun deleteOrRecancel(syncStack: SyncStack) {
        // Compares field with the enum constant's name string; any other field value is treated as
        // a recancel.
        if (syncStack.field == DMEnums.SyncStackOperations.DELETE.name) {
            syncDeleteDeliveryDetailsBarcode(syncStack)
        }
        else {
            syncRecancelDeliveryDetailBarcode(syncStack)
        }
    }

    private suspend fun syncCancelDeliveryDetailBarcode(syncStack: SyncStack) {
        val deliveryDetailBarcode =
            deliveryDetailBarcodesLocalRepo.getByRowId(syncStack.key_ID)
        // Runs before the null check below, with row ID 0 when the barcode is missing; that result
        // is dropped by the early return.
        val deliveryDetail =
            deliveryDetailLocalRepo.getByRowID(deliveryDetailBarcode?.deliveryDetailsId ?: 0)

        if (deliveryDetailBarcode == null) return

        // deliveryDetailId falls back to 0 when the detail or its server ID is missing. dataMatrix
        // prefers the KIZ value. When the KIZ value is null or empty, the full barcode is used, so
        // kiz=null with full="X" sends "X". When both are missing, an empty string is sent.
        val response = restRepo.cancelMarkedDetail(
            deliveryDetailId       = deliveryDetail?.serverID ?: 0,
            dataMatrix             = deliveryDetailBarcode.barcodeKiz.orEmpty().ifEmpty {
                deliveryDetailBarcode.barcodeFull
            } ?: "",
            innerId                = deliveryDetailBarcode.innerID,
            timestamp              = syncStack.timestamp
        )

        // A null body becomes 0, so both a missing body and a non-positive ID count as failure and
        // nothing is stored.
        val serverId = response.responseBody ?: 0
        if (serverId <= 0) return

        deliveryDetailBarcode.serverID = serverId
        deliveryDetailBarcodesLocalRepo.updateServerId(deliveryDetailBarcode)
    }

    private suspend fun syncRecancelDeliveryDetailBarcode(syncStack: SyncStack) {
        // The local row is deleted by its innerID before the server call, so it is gone even if
        // the recancel request fails.
        deliveryDetailBarcodesLocalRepo.getByRowId(syncStack.key_ID)?.let { barcode ->
            deliveryDetailBarcodesLocalRepo.deleteFromDbByRowId(barcode.innerID)
            restRepo.recancelMarkedDetail(
                deliveryDetailBarcodeId = barcode.serverID,
                timestamp               = syncStack.timestamp
            )
        }
    }

    private suspend fun syncRecancelAllDeliveryDetailBarcodes(syncStack: SyncStack) {
        // key_ID is sent directly as the server-side detail ID, with no local lookup.
        restRepo.recancelAllMarkedDetail(
            deliveryDetailId    = syncStack.key_ID,
            timestamp           = syncStack.timestamp
        )
    }

    private suspend fun syncAddDeliveryDetailsBarcode(syncStack: SyncStack) {
        // Nothing is sent when no local barcode row matches key_ID; otherwise all four barcode
        // forms go to the server.
        deliveryDetailBarcodesLocalRepo.getByRowId(syncStack.key_ID)?.let { barcode ->
            val deliveryDetail = deliveryDetailLocalRepo.getByRowID(barcode.deliveryDetailsId)
            val barcodeData = BarcodeData(
                barcodeRaw   = barcode.barcodeRaw,
                barcodeFull  = barcode.barcodeFull,
                barcodeKiz   = barcode.barcodeKiz,
                barcodeGs1   = barcode.barcodeGs1
            )
            val response = restRepo.addDeliveryDetailsBarcode(
                deliveryDetailId    = deliveryDetail?.serverID ?: 0,
                data                = barcodeData,
                timestamp           = syncStack.timestamp
            )
            val id = response.responseBody ?: 0
            // let is inline, so this return exits the whole function and skips the server-ID
            // update.
            if (id <= 0) return
            barcode.serverID = id
            deliveryDetailBarcodesLocalRepo.updateServerId(barcode)
        }
    }

    private suspend fun syncDeleteDeliveryDetailsBarcode(syncStack: SyncStack) {
        // key_ID is passed straight through as the server barcode ID, and no local row is read or
        // removed.
        restRepo.deleteDeliveryDetailsBarcode(
            barcodeId    = syncStack.key_ID,
            timestamp    = syncStack.timestamp
        )
    }
}
