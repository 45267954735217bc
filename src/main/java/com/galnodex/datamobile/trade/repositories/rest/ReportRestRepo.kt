/*
 * Sends a report with five ID lists. Each list becomes a string, the strings go into a
 * RestReportDetail, and that detail plus the report are posted as a RequestBodyReport through
 * Webservice.retrofitApi.sendReport. The caller's Report object is changed while the call runs,
 * because its userServerID is overwritten before the request.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.report.RequestBodyReport
import com.galnodex.datamobile.trade.common.web_service.requests.report.RestReportDetail
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class ReportRestRepo {

    suspend fun sendReport(
            userServerId: Int,
            report: Report?,
            deliveryIDs: ArrayList<Int>?,
            deliveryRefundIDs: ArrayList<Int>?,
            deliveryTaskIDs: ArrayList<Int>?,
            orderIDs: ArrayList<Int>?,
            orderRefundIDs: ArrayList<Int>?
    ) : RestResponse<Boolean> {

        // The report is sent with the given user server ID; the original one is restored afterwards
        val reportUserServerID = report?.userServerID
        report?.userServerID = userServerId

        val reportDetail = RestReportDetail(
                convertIntArrayToString(deliveryIDs),
                convertIntArrayToString(deliveryRefundIDs),
                convertIntArrayToString(deliveryTaskIDs),
                convertIntArrayToString(orderIDs),
                convertIntArrayToString(orderRefundIDs))

        val requestBodyReport = RequestBodyReport(
                reportDetail,
                report
        )

        val reportResult = Webservice.retrofitApi.sendReport(requestBodyReport)
        val result = RestHelper<Boolean>().sendRequest(reportResult)
        // This line runs only after sendRequest returns normally. If the saved ID was null, -1 is
        // written; when report itself is null, the safe call skips the write.
        report?.userServerID = reportUserServerID ?: -1

        return result
    }

    /**
     * Null or empty input gives an empty string, and one element gives just that number, e.g. [5]
     * gives "5". With more elements each one gets a trailing comma, e.g. [3, 7] gives "3,7,".
     */
    private fun convertIntArrayToString(typedIntArray: ArrayList<Int>?): String {
        var arrayInString = ""

        if (typedIntArray != null && typedIntArray.size > 0)
            for (elem in typedIntArray)
                arrayInString += if (typedIntArray.size > 1) {
                    "$elem,"
                } else {
                    elem
                }

        return arrayInString
    }
}
