/*
 * Reports cash register sessions to the server. A session is opened with addKKMSession, and its
 * finish time is set with updateFinishDateKKMSession. Each method copies fields from a KKMSession
 * into its own request type, forwards the optional syncStack_Timestamp unchanged and sends the
 * call through a new RestHelper. The update call needs kkmSession.serverId, which is the server
 * identity for the session.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.KKMSession
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.AddKKMSession
import com.galnodex.datamobile.trade.common.web_service.requests.UpdateKKMSessionFinishTime
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class KKMSessionRestRepo {

    suspend fun addKKMSession(kkmSession: KKMSession, syncStack_Timestamp: Long?): RestResponse<Int> {
        // A null dateStart is sent as an empty string rather than null; the other fields are
        // copied unchanged.
        val newKKMSession = AddKKMSession(
            date_start = kkmSession.dateStart ?: "",
            userServerId = kkmSession.userServerId,
            kkmNumber = kkmSession.kkmNumber,
            kkmSessionNumber = kkmSession.kkmSessionNumber,
            syncStack_Timestamp = syncStack_Timestamp
        )

        val addKKMSessionAsync = Webservice.retrofitApi.addKKMSession(newKKMSession)
        return RestHelper<Int>().sendRequest(addKKMSessionAsync)
    }

    suspend fun updateFinishDateKKMSession(kkmSession: KKMSession, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // dateFinish is taken from the clock when this method runs, not from kkmSession, so a
        // delayed call records a later finish time.
        val updateFinishDateKKMSession = UpdateKKMSessionFinishTime(
            dateFinish = Utils.getCurrentDateTime(),
            kkmSessionServerID = kkmSession.serverId,
            syncStack_Timestamp = syncStack_Timestamp
        )

        val updateKKMSessionAsync =
            Webservice.retrofitApi.updateKKMSessionFinishDate(updateFinishDateKKMSession)
        return RestHelper<Boolean>().sendRequest(updateKKMSessionAsync)
    }
}
