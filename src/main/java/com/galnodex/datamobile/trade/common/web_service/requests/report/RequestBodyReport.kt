/*
 * Sends a Report together with a RestReportDetail of linked IDs. Either one may be null, and
 * Gson's default settings then leave that key out.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.report

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class RequestBodyReport (
    @SerializedName("ReportDetails")
    var reportDetails: RestReportDetail? = null,
    @SerializedName("Report")
    var report: Report? = null
) : BaseRequestBody()
