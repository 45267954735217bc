/*
 * Calls the server's complex art characteristic endpoints, sending only Core.deviceID each time.
 * The fetch returns the raw response body, and the remove call returns a typed RestResponse
 * without a payload. A fresh RestHelper sends each call.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class ComplexArtCharRestRepo {

    /**
     * Raw body through sendRequestBody; parsing is left to the caller, unlike the typed remove call
     * below.
     */
    suspend fun getComplexArtChars(): ResponseBody? {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val getComplexArtCharsAsync =
            Webservice.retrofitApi.getComplexArtChars(commonRequestBody)
        return RestHelper<ResponseBody>().sendRequestBody(getComplexArtCharsAsync)
    }

    /**
     * Void result: success or failure is read from RestResponse alone, since no payload comes
     * back.
     */
    suspend fun removeComplexArtCharsFromStack(): RestResponse<Void> {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val deleteComplexArtCharsAsync =
            Webservice.retrofitApi.removeComplexArtCharsFromStack(commonRequestBody)
        return RestHelper<Void>().sendRequest(deleteComplexArtCharsAsync)
    }
}
