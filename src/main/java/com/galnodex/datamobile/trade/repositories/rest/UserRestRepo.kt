/*
 * Wraps the user fetch and stack-removal endpoints of Webservice.retrofitApi. Both send a
 * CommonRequestBody built from Core.deviceID, which is read at call time, and hand the call to a
 * fresh RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class UserRestRepo {

    /**
     * Fetches this device's users and returns the raw body from sendRequestBody unparsed, so the
     * caller does the decoding.
     */
    suspend fun getUsers(): ResponseBody? {
        val body = CommonRequestBody(Core.deviceID)
        val users = Webservice.retrofitApi.getUsers(body)
        return RestHelper<ResponseBody>().sendRequestBody(users)
    }

    /**
     * Goes through sendRequest instead of sendRequestBody, so it yields a RestResponse whose Void
     * type argument leaves only the outcome to inspect.
     */
    suspend fun removeUsersFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        val result = Webservice.retrofitApi.removeUsersFromStack(body)
        return RestHelper<Void>().sendRequest(result)
    }
}
