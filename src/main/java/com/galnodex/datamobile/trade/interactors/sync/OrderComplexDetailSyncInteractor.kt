/*
 * Replays one queued sync entry for an order complex detail against the server, over SOAP or REST
 * as Settings.SERVICE_TYPE selects. sync reads the entry's local row, then sends it as an add for
 * both INSERT and UPDATE, or sends a delete by the entry's key_ID. After a successful add, the
 * returned server ID is stored on the local row and passed to the sync-stack repo with the row's
 * inner ID. Connection and service errors leave local data untouched, and service errors are also
 * written to the error log.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.OrderComplexDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderComplexDetailNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.OrderComplexDetailRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class OrderComplexDetailSyncInteractor : CoroutineScope {

    /**
     * Runs on the IO dispatcher, and SupervisorJob keeps a failed child coroutine from cancelling
     * its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo = OrderComplexDetailLocalRepo()
    private val orderDetailLocalRepo = OrderDetailLocalRepo()
    private val networkRepo = OrderComplexDetailNetworkRepo()
    private val restRepo = OrderComplexDetailRestRepo()
    private val syncRepo = SyncStackLocalRepo()

    @Throws(Exception::class)
    suspend fun sync(stack: SyncStack) {

        // The row is looked up by key_ID before the operation is checked. INSERT and UPDATE need
        // the row to exist, because a null here throws at the non-null assertion. DELETE never
        // uses it.
        val detail = localRepo.getByRowID(stack.key_ID)
        when (stack.operation) {
            DMEnums.SyncStackOperations.INSERT -> syncInsertAndUpdate(stack, detail!!)
            // UPDATE takes the same add path as INSERT, with no separate update call.
            DMEnums.SyncStackOperations.UPDATE -> syncInsertAndUpdate(stack, detail!!)
            DMEnums.SyncStackOperations.DELETE -> syncDelete(stack)
            else -> return
        }
    }

    private suspend fun syncInsertAndUpdate(stack: SyncStack, detail: OrderComplexDetail) {
        // The parent order detail supplies the server ID that the add is filed under, so nothing
        // is sent without it.
        val upperDetail = orderDetailLocalRepo.getByRowID(detail.orderDetail_ID)
        if (upperDetail == null) return

        // Any value other than "REST" selects the SOAP path.
        if (Settings.SERVICE_TYPE != "REST") {

            val soapri = networkRepo.AddOrderComplexDetail(upperDetail.serverID, detail)

            // The SOAP status is read from the reply's SOAPResult. A connection error returns
            // before any local change.
            if (soapri.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
            if (soapri.soapResult.soapState== SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soapri.soapResult.errorMessage).write()
                return
            }
            detail.serverID = soapri.result
            localRepo.updateServerID(detail)
            // syncDelete sends a DELETE entry's key_ID straight to the service, so the new server
            // ID is handed to the sync-stack repo along with the row's inner ID.
            syncRepo.updateKeyID(SQLiteDB.TABLE_OrderComplexDetails, DMEnums.SyncStackOperations.DELETE, detail.innerID, soapri.result)

        } else {

            val response = restRepo.addOrderComplexDetail(upperDetail.serverID, detail, stack.timestamp)
            // As in the SOAP branch, a failed call changes nothing locally. A service error is
            // logged.
            if (response.restState == RestState.ERROR_CONNECTION) return
            if (response.restState == RestState.ERROR_WS) {
                ErrorLog(response.errorMessage).write()
                return
            }
            // A null body keeps the existing serverID, but updateServerID still runs. The
            // sync-stack repo is called only when a body came back.
            response.responseBody?.let { detail.serverID = it }
            localRepo.updateServerID(detail)
            if (response.responseBody != null) {
                syncRepo.updateKeyID(SQLiteDB.TABLE_OrderComplexDetails, DMEnums.SyncStackOperations.DELETE, detail.innerID, response.responseBody!!)
            }
        }
    }

    private suspend fun syncDelete(stack: SyncStack) {
        if (Settings.SERVICE_TYPE != "REST") {
            val soaprb = networkRepo.DeleteOrderComplexDetail(stack.key_ID)

            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return
            if (soaprb.soapResult.soapState== SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprb.soapResult.errorMessage).write()
            }
        } else {

            val response = restRepo.deleteOrderComplexDetail(stack.key_ID, stack.timestamp)
            response.responseBody
        }
    }
}
