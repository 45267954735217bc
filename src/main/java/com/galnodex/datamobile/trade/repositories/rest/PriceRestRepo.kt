/*
 * Wraps the price fetch and stack-removal endpoints of Webservice.retrofitApi. Each builds a
 * CommonRequestBody from Core.deviceID and passes the call to a fresh RestHelper, and the class
 * keeps no state between calls.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class PriceRestRepo {

    /**
     * Fetches this device's prices and returns the raw body from sendRequestBody unparsed, so the
     * caller does the decoding.
     */
    suspend fun getPrices(): ResponseBody? {
        val body = CommonRequestBody(Core.deviceID)
        val prices = Webservice.retrofitApi.getPrices(body)
        return RestHelper<ResponseBody>().sendRequestBody(prices)
    }

    /**
     * Uses sendRequest rather than sendRequestBody, so the result comes back wrapped in a
     * RestResponse; with Void as its type argument, only the outcome carries meaning.
     */
    suspend fun removePricesFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        val result = Webservice.retrofitApi.removePricesFromStack(body)
        return RestHelper<Void>().sendRequest(result)
    }
}
