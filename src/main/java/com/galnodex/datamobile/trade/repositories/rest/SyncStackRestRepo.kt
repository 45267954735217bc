/*
 * Calls Webservice.retrofitApi.getSyncStack with a GetSyncStack built from the given timestamp and
 * returns the RestResponse<Boolean> that RestHelper produces.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.GetSyncStack
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class SyncStackRestRepo {

    /**
     * The timestamp is nullable and goes into GetSyncStack as given, with no checks here.
     */
    suspend fun getSyncStack(syncStack_Timestamp: Long?): RestResponse<Boolean> {
        val syncStackData = GetSyncStack(syncStack_Timestamp)
        val getSyncStack = Webservice.retrofitApi.getSyncStack(syncStackData)
        return RestHelper<Boolean>().sendRequest(getSyncStack)
    }
}
