/*
 * Pushes queued order-refund-detail changes from the local database to the server over REST, one
 * SyncStack entry per call. sync routes each entry by its operation. Insert and update reload the
 * detail row by the entry's row ID, and insert also needs the parent refund to already carry a
 * non-zero server ID. Only the insert step writes back locally, storing the server-assigned ID on
 * the detail row. Connection errors end a step silently, while web-service errors are written to
 * the error log.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.OrderRefundDetailRestObject
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderRefundDetailNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.order_refund.OrderRefundDetailRestRepo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The three public repositories are vars, so they can be replaced after construction; the
 * sync-stack repository is private and is not used by the methods shown.
 */
class OrderRefundDetailSyncInteractor : CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    var orderRefundDetailLocalRepo = OrderRefundDetailLocalRepo()
    var orderRefundLocalRepo = OrderRefundLocalRepo()
    var networkRepo = OrderRefundDetailNetworkRepo()
    var restRepo = OrderRefundDetailRestRepo()

    private val syncRepo: SyncStackLocalRepo = SyncStackLocalRepo()


    /**
     * Dispatches one queued change by its operation, and any other operation is ignored. INSERT
     * and UPDATE are skipped when the local detail row no longer exists; DELETE is queued after
     * the row is gone, with its server ID as the key.
     */
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> {
                syncInsert(syncStack)
            }

            DMEnums.SyncStackOperations.UPDATE -> {
                syncUpdate(syncStack)
            }

            DMEnums.SyncStackOperations.DELETE -> {
                syncDelete(syncStack)
            }

            else -> {}
        }
    }


    private suspend fun syncDelete(syncStack: SyncStack) {
        // The queued key and timestamp are passed as they are, and this step makes no local change
        // whatever the response holds.
        val response = restRepo.deleteOrderRefundDetail(syncStack.key_ID, syncStack.timestamp)
        val isSuccess: Boolean = response.responseBody ?: false
        if (!isSuccess) {
            return
        }
    }


    private suspend fun syncInsert(syncStack: SyncStack) {
        // A missing detail row ends the step without any request.
        val orderRefundDetail = orderRefundDetailLocalRepo.getByRowID(syncStack.key_ID)
            ?: return

        // orderRefundID holds a local row ID and is used to find the parent; a missing parent, or
        // one whose server ID is still 0, ends the step without a request.
        val orderRefund = orderRefundLocalRepo.getByRowID(orderRefundDetail.orderRefundID)
        if (orderRefund == null || orderRefund.serverID == 0) {
            return
        }

        // The fields are copied straight from the local row, and the characteristic is sent by its
        // server ID.
        val restObject = OrderRefundDetailRestObject(
            serverID = orderRefundDetail.serverID,                  // ID
            qty = orderRefundDetail.qty,                            // Количество
            price = orderRefundDetail.price,                        // Цена
            artCharID = orderRefundDetail.artChar.serverID, // ID Характеристики артикула
            orderRefundID = orderRefundDetail.orderRefundID,        // ID
            is_deleted = orderRefundDetail.isDeleted,               // Признак того что удален
            is_updated = orderRefundDetail.isUpdated                // Признак того что обновлен
        )

        // The parent refund is passed alongside the payload, with the queue entry's timestamp.
        val response = restRepo.addOrderRefundDetail(orderRefund, restObject, syncStack.timestamp)

        // On a connection error nothing is logged and nothing changes locally.
        if (response.restState == RestState.ERROR_CONNECTION) {
            return
        }

        // A web-service error is logged but does not return, so the body check below still decides
        // whether anything is stored.
        if (response.restState == RestState.ERROR_WS) {
            ErrorLog(response.errorMessage).write()
        }

        // A null body ends the attempt and leaves the local server ID unchanged.
        val newServerID = response.responseBody ?: return

        // Example: a response body of 57 sets serverID to 57, and updateServerID persists it for
        // this row.
        orderRefundDetail.serverID = newServerID
        orderRefundDetailLocalRepo.updateServerID(orderRefundDetail)
    }

    private suspend fun syncUpdate(syncStack: SyncStack) {
        val orderRefundDetail = orderRefundDetailLocalRepo.getByRowID(syncStack.key_ID)
            ?: return

        // The whole local row is sent; the response body is never read.
        val response = restRepo.updateOrderRefundDetail(orderRefundDetail, syncStack.timestamp)

        if (response.restState == RestState.ERROR_CONNECTION) {
            return
        }
        // Neither outcome changes the local row.
        if (response.restState == RestState.ERROR_WS) {
            ErrorLog(response.errorMessage).write()
        }
    }
}
