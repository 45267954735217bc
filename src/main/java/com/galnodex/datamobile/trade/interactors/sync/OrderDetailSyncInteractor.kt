/*
 * Replays one queued sync entry for an order detail against the server, choosing SOAP or REST by
 * Settings.SERVICE_TYPE. Insert and update read the detail and its parent order locally and stop
 * if either is missing. Delete sends the entry's key_ID without reading anything. Only a REST
 * insert writes back locally: the returned server ID goes onto the detail row and to the
 * sync-stack repo. Service errors are written to the error log, while connection errors return
 * silently, so nothing else changes.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderDetailNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.order.OrderDetailRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class OrderDetailSyncInteractor : CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val orderDetilsLocalRepo = OrderDetailLocalRepo()
    private val orderLocalRepo = OrderLocalRepo()
    private val networkRepo = OrderDetailNetworkRepo()
    private val restRepo = OrderDetailRestRepo()
    private val syncRepo = SyncStackLocalRepo()


    suspend fun sync(stack: SyncStack) {
        when (stack.operation) {
            DMEnums.SyncStackOperations.INSERT -> syncInsert(stack)
            DMEnums.SyncStackOperations.UPDATE -> syncUpdate(stack)
            DMEnums.SyncStackOperations.DELETE -> syncDelete(stack)
            else -> return
        }
    }

    private suspend fun syncInsert(stack: SyncStack) {
        val orderDetail = orderDetilsLocalRepo.getByRowID(stack.key_ID)
        if(orderDetail == null) return

        val order = orderLocalRepo.getByRowID(orderDetail.orderInnerID)
        if(order == null) return

        // Inserts are sent only over REST and only once the parent order has a non-zero serverID.
        // Under SOAP, or with serverID 0, the method ends without any call.
        if(Settings.SERVICE_TYPE == "REST" && order.serverID != 0) {
            val response = restRepo.addOrderDetail(order.serverID, orderDetail, stack.timestamp)

            if (response.restState == RestState.ERROR_CONNECTION) return
            if (response.restState == RestState.ERROR_WS) {
                ErrorLog(response.errorMessage).write()
            } else {
                // Only a non-null body is taken as the new server ID. It is saved on the detail
                // and handed to the sync-stack repo with the detail's inner ID, because syncDelete
                // sends a DELETE entry's key_ID directly to the service.
                if(response.responseBody != null) {
                    orderDetilsLocalRepo.updateServerID(response.responseBody!!, orderDetail)
                    syncRepo.updateKeyID(SQLiteDB.TABLE_OrderDetails, DMEnums.SyncStackOperations.DELETE, orderDetail.innerID, response.responseBody!!)
                }
            }
        }

    }

    private suspend fun syncUpdate(stack: SyncStack) {
        val orderDetail = orderDetilsLocalRepo.getByRowID(stack.key_ID)
        if(orderDetail == null) return

        val order = orderLocalRepo.getByRowID(orderDetail.orderInnerID)
        // Here the parent order is only checked for presence. Unlike syncInsert, a zero serverID
        // does not stop the update.
        if(order == null) return

        if (Settings.SERVICE_TYPE != "REST") {

            // Updates send the detail itself. Neither path writes anything back locally, so a
            // success and a logged service error end the same way.
            val soaprb = networkRepo.updateOrderDetail(orderDetail)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
            if (soaprb.soapResult.soapState== SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprb.soapResult.errorMessage).write()
            }

        } else {
            val response = restRepo.updateOrderDetail(orderDetail, stack.timestamp)

            if (response.restState == RestState.ERROR_CONNECTION) return
            if (response.restState == RestState.ERROR_WS) {
                ErrorLog(response.errorMessage).write()
            }
        }
    }

    private suspend fun syncDelete(stack: SyncStack) {
        if (Settings.SERVICE_TYPE != "REST") {
            // No local row is read, and stack.key_ID goes to the service unchanged.
            val soaprb = networkRepo.deleteOrderDetail(stack.key_ID)

            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
            if (soaprb.soapResult.soapState== SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprb.soapResult.errorMessage).write()
            }

        } else {

            val response = restRepo.deleteOrderDetail(stack.key_ID, stack.timestamp)
            if (response.restState == RestState.ERROR_CONNECTION) return
            if (response.restState == RestState.ERROR_WS) {
                ErrorLog(response.errorMessage).write()
            }
        }
    }
}
