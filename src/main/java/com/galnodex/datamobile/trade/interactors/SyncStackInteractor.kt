/*
 * Fetches sync-stack state from the REST repository on the IO dispatcher, using an optional
 * timestamp. It returns the response body, which may be null.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.repositories.rest.SyncStackRestRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncStackInteractor {
    private val syncStackRestRepo = SyncStackRestRepo()

    suspend fun getSyncStack(syncStack_Timestamp: Long?): Boolean? {
        // Moves the network call off the caller's thread.
        return withContext(Dispatchers.IO) {
            syncStackRestRepo.getSyncStack(syncStack_Timestamp).responseBody
        }
    }
}
