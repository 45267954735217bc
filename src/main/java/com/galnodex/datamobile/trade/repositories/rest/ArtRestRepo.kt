/*
 * Calls the server's art endpoints with requests that carry only Core.deviceID. getArts returns
 * the raw response body, and removeArtsFromStack returns a typed RestResponse with no payload.
 * Each call builds its own RestHelper, so no helper instance is shared between calls.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class ArtRestRepo {

    /**
     * Raw body through sendRequestBody; the caller parses it, unlike the typed RestResponse of
     * removeArtsFromStack.
     */
    suspend fun getArts(): ResponseBody? {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val getArtsAsync = Webservice.retrofitApi.getArts(commonRequestBody)
        return RestHelper<ResponseBody>().sendRequestBody(getArtsAsync)
    }

    /**
     * Void result: no payload is read, only the outcome held in RestResponse.
     */
    suspend fun removeArtsFromStack(): RestResponse<Void> {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val deleteArtsAsync = Webservice.retrofitApi.removeArtsFromStack(commonRequestBody)
        return RestHelper<Void>().sendRequest(deleteArtsAsync)
    }
}
