/*
 * Uploads every locally stored Z report and deletes the local copies only after the server answers
 * true. The transport depends on Settings.SERVICE_TYPE: "REST" uses the REST repo, and any other
 * value uses the SOAP network repo. A connection error keeps the reports for a later call, while a
 * service error is first written to ErrorLog. Exceptions are printed and swallowed, so callers
 * never see a failure.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.ZReports
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.local.ZReportLocalRepo
import com.galnodex.datamobile.trade.repositories.network.ZReportNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.ZReportRestRepo

class ZReportSyncInteractor {
    private val zReportLocalRepo = ZReportLocalRepo()
    private val zReportNetworkRepo = ZReportNetworkRepo()
    private val zReportRestRepo = ZReportRestRepo()

    suspend fun sync() {
        try {
            val zReports = zReportLocalRepo.getList()

            // With no reports there is nothing to send, so the network call is skipped.
            if (zReports.size == 0) {
                return
            }

            // Assigned exactly once, in whichever branch runs.
            val isSuccess: Boolean?

            if (Settings.SERVICE_TYPE != "REST") {
                zReportNetworkRepo.addZReports(zReports).let { response ->
                    if (response.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                        // Returning here leaves the reports stored, so the next sync retries them.
                        return
                    }
                    if (response.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                        ErrorLog(response.soapResult.errorMessage).write()
                        return
                    }
                    isSuccess = response.result
                }
            } else {
                // The REST call takes the list wrapped in ZReports, not the raw list.
                zReportRestRepo.addZReports(ZReports(zReports)).let { response ->
                    if (response.restState == RestState.ERROR_CONNECTION) {
                        return
                    }
                    if (response.restState == RestState.ERROR_WS) {
                        ErrorLog(response.errorMessage).write()
                        return
                    }
                    isSuccess = response.responseBody
                }
            }

            // A null or false answer keeps the reports stored, just like an error.
            if (isSuccess == true) {
                zReportLocalRepo.deleteAll()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
