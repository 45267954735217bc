/*
 * Calls the server's document status endpoints with a body that holds only Core.deviceID.
 * getDocStatuses returns the raw body for the caller to parse, and removeDocStatusFromStack
 * returns a payload-free RestResponse. Each request is sent through a new RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class DocStatusesRestRepo {

    /**
     * Raw body through sendRequestBody; parsing is left to the caller, unlike
     * removeDocStatusFromStack.
     */
    suspend fun getDocStatuses(): ResponseBody? {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val getDocStatusesAsync = Webservice.retrofitApi.getDocStatuses(commonRequestBody)
        return RestHelper<ResponseBody>().sendRequestBody(getDocStatusesAsync)
    }

    /**
     * Calls the endpoint named removeDocStatusesFromStack; the Void result leaves only the outcome
     * in RestResponse to check.
     */
    suspend fun removeDocStatusFromStack(): RestResponse<Void> {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val deleteDocStatusesAsync =
            Webservice.retrofitApi.removeDocStatusesFromStack(commonRequestBody)
        return RestHelper<Void>().sendRequest(deleteDocStatusesAsync)
    }
}
