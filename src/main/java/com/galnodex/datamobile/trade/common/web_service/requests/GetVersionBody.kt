/*
 * Sends a single Version string, which Gson writes under that key, on top of BaseRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class GetVersionBody(

    @SerializedName("Version")
    var version: String
) : BaseRequestBody()
