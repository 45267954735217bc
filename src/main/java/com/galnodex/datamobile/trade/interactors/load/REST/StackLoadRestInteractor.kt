/*
 * Starts a fetch of stack data in its own background IO scope and does not wait for it.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.galnodex.datamobile.trade.repositories.rest.StackRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class StackLoadRestInteractor : CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val networkRepo = StackRestRepo()

    /**
     * This returns immediately. The caller gets no result or error, and a failed launch does not
     * cancel later ones.
     */
    fun getStack() {
        launch {
            networkRepo.getStackData()
        }
    }
}
