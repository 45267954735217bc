/*
 * Calls the server's category endpoints with a body that holds only Core.deviceID. getCategories
 * returns the raw body for the caller to parse, and removeCategoriesFromStack returns a
 * RestResponse with no payload. Each request gets its own RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class CategoryRestRepo {

    /**
     * Raw body through sendRequestBody; the caller parses it, unlike removeCategoriesFromStack.
     */
    suspend fun getCategories(): ResponseBody? {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val getCategoriesAsync = Webservice.retrofitApi.getCategories(commonRequestBody)
        return RestHelper<ResponseBody>().sendRequestBody(getCategoriesAsync)
    }

    /**
     * Void result: only the outcome carried by RestResponse is available to the caller.
     */
    suspend fun removeCategoriesFromStack(): RestResponse<Void> {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val deleteCategoriesAsync =
            Webservice.retrofitApi.removeCategoriesFromStack(commonRequestBody)
        return RestHelper<Void>().sendRequest(deleteCategoriesAsync)
    }
}
