/*
 * Wraps one ZReports object as a BaseRequestBody request, and Gson serializes it under the
 * ZReports key.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.ZReports
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddZReports(ZReports: ZReports) : BaseRequestBody() {

    @SerializedName("ZReports")
    var ZReports = ZReports

}
