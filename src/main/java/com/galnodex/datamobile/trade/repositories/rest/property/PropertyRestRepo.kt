/*
 * Fetches properties and asks the server to remove them from the stack. Each call builds a new
 * request body holding only Core.deviceID, read at call time, and hands the Retrofit call to a
 * fresh RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest.property

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class PropertyRestRepo {
    /**
     * Returns the raw body, which may be null by type, and leaves parsing to the caller.
     */
    suspend fun getProperties(): ResponseBody? {
        val requestBody = CommonRequestBody(deviceID = Core.deviceID)

        return RestHelper<ResponseBody>().sendRequestBody(Webservice.retrofitApi.getProperties(requestBody))
    }

    suspend fun removePropertiesFromStack(): RestResponse<Void> {
        val requestBody = CommonRequestBody(deviceID = Core.deviceID)

        return RestHelper<Void>().sendRequest(Webservice.retrofitApi.removePropertiesFromStack(requestBody))
    }

}
