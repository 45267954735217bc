/*
 * Wraps the shop fetch and stack-removal endpoints of Webservice.retrofitApi. Each call sends the
 * device's ID in a CommonRequestBody and delegates to a new RestHelper instance, and nothing is
 * cached between calls.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class ShopRestRepo {

    /**
     * Fetches this device's shops and returns the raw body from sendRequestBody unparsed, so the
     * caller does the decoding.
     */
    suspend fun getShops(): ResponseBody? {
        val body = CommonRequestBody(Core.deviceID)
        val shops = Webservice.retrofitApi.getShops(body)
        return RestHelper<ResponseBody>().sendRequestBody(shops)
    }

    /**
     * Returns a RestResponse<Void> from sendRequest, so callers check its outcome rather than
     * reading a payload.
     */
    suspend fun removeShopsFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        val result = Webservice.retrofitApi.removeShopsFromStack(body)
        return RestHelper<Void>().sendRequest(result)
    }
}
