/*
 * Provides two suspend checks that run on the IO dispatcher: whether any users are stored locally,
 * and how many documents the web service reports in the stack. The stack check turns every failure
 * into -1 instead of throwing.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class StackDocsLoadRestInteractor : CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private var userLocalRepo = UserLocalRepo()

    /**
     * The result is true only when the local count is positive.
     */
    suspend fun isLocalUsersExist() = withContext(Dispatchers.IO) {
        userLocalRepo.getUsersCount(false) > 0
    }

    /**
     * Проверяет количество документов в стэке.
     * @return Количество записей в стэке.
     * При ошибке или если записи не возвращаются возвращаем -1
     */
    suspend fun checkQtyDocsInStack(): Int {
        return withContext(Dispatchers.IO) {
            try {
                val restHelper = RestHelper<Int>()
                // Without a current user, 0 is sent as the user's server ID.
                val body = CommonRequestBody(Core.deviceID, Core.currentUser?.serverID ?: 0)
                val request = Webservice.retrofitApi.getQtyStackDocsAsync(body)
                val response = restHelper.sendRequest(request)

                // A non-success state and a success with a null body both return -1. A real result
                // of 0 therefore means the stack is empty, not that the call failed.
                if (response.restState == RestState.SUCCESS) {
                    response.responseBody ?: -1
                } else -1

            } catch (e: Exception) {
                -1
            }
        }
    }

}
