/*
 * Pushes KKM session changes recorded in a sync stack entry to the REST server. sync picks the
 * step from the entry's operation. An insert sends the whole session and stores the server id that
 * comes back, and an update sends the finish time. Both reload the session from
 * KKMSessionsLocalRepo by the entry's key_ID and skip it if none is found.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.repositories.local.KKMSessionsLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.KKMSessionRestRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class KKMSessionSyncInteractor: CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private var localRepo = KKMSessionsLocalRepo()
    private var restRepo = KKMSessionRestRepo()

    /**
     * Operations other than INSERT and UPDATE are ignored.
     */
    suspend fun sync(syncStack: SyncStack) {
        when (syncStack.operation) {
            DMEnums.SyncStackOperations.INSERT -> syncInsert(syncStack)
            DMEnums.SyncStackOperations.UPDATE -> syncUpdateFinishTime(syncStack)
            else -> {}
        }
    }

    private suspend fun syncInsert(syncStack: SyncStack) {
        // Load session by Row ID from Sync Stack
        localRepo.getByRowID(syncStack.key_ID)?.let {
            val response = restRepo.addKKMSession(it, syncStack.timestamp)
            // If success set server id in local Session
            val sessionServerID = response.responseBody ?: 0
            if (sessionServerID > 0) {
                it.serverId = sessionServerID
                localRepo.updateServerID(it)
            }
        }
    }

    private suspend fun syncUpdateFinishTime(syncStack: SyncStack) {
        // Load session by Row ID from Sync Stack
        localRepo.getByRowID(syncStack.key_ID)?.let {
            // The reply is not checked, so a failed update leaves no trace here.
            restRepo.updateFinishDateKKMSession(it, syncStack.timestamp)
        }
    }
}
