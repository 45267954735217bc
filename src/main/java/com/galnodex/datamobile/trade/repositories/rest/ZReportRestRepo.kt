/*
 * Sends a ZReports object by wrapping it in AddZReports and passing it to
 * Webservice.retrofitApi.addZReports. It returns the RestResponse<Boolean> that a fresh RestHelper
 * produces from that call.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.objects.ZReports
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.AddZReports
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class ZReportRestRepo {

    suspend fun addZReports(reportZ: ZReports): RestResponse<Boolean> {
        val zReports = AddZReports(reportZ)
        return RestHelper<Boolean>().sendRequest(Webservice.retrofitApi.addZReports(zReports))
    }
}
