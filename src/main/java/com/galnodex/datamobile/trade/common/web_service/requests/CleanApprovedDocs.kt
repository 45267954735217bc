/*
 * Sends one ListOfIds string, which may be null, in addition to whatever BaseRequestBody
 * contributes.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class CleanApprovedDocs(

    @SerializedName("ListOfIds")
    var listOfIds: String?
) : BaseRequestBody()
