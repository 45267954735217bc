/*
 * Fetches a report by uuid from the shared API; here the group code has no default.
 */
package com.galnodex.datamobile.trade.repositories.atol_online_repo

import com.galnodex.datamobile.trade.common.atol_online.AtolOnlineWebservice
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReportResponse

class ReportRemoteRepo {
    /**
     * The API takes groupCode first, then uuid.
     */
    suspend fun getReport(uuid: String, groupCode: String): ReportResponse =
        AtolOnlineWebservice.api!!.getReport(groupCode, uuid)
}
