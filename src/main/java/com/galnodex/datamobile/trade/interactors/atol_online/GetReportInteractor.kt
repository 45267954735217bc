/*
 * Fetches a report through a remote repository, using a uuid and group code that callers may
 * change between invocations.
 */
package com.galnodex.datamobile.trade.interactors.atol_online

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReportResponse
import com.galnodex.datamobile.trade.repositories.atol_online_repo.ReportRemoteRepo

class GetReportInteractor (
    private val receiptRepo: ReportRemoteRepo = ReportRemoteRepo(),
    var uuid: String? = null,
    var groupCode: String = Settings.ATOL_ONLINE_GROUPCODE
    ){

    suspend operator fun invoke(): ReportResponse {
        // A null uuid is sent as an empty string, so the repository call still runs. groupCode
        // falls back to Settings.ATOL_ONLINE_GROUPCODE when not given.
        return receiptRepo.getReport(uuid = uuid ?: "", groupCode = groupCode)
    }
}
