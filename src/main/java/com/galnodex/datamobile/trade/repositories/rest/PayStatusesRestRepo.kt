/*
 * Wraps the pay-status fetch and stack-removal endpoints of Webservice.retrofitApi. Each call
 * sends the device's ID through a new RestHelper, and the class keeps no state between calls.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.OrderComplexDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class PayStatusesRestRepo {

    /**
     * Unlike the sibling repositories, this class sends the device ID in an
     * OrderComplexDetailRequestBody. The raw body from sendRequestBody is returned unparsed, or
     * null if sendRequestBody gives null.
     */
    suspend fun getPayStatuses(): ResponseBody? {
        val body = OrderComplexDetailRequestBody(Core.deviceID)
        val payStatuses = Webservice.retrofitApi.getPayStatuses(body)
        return RestHelper<ResponseBody>().sendRequestBody(payStatuses)
    }

    suspend fun removePayStatusesFromStack(): RestResponse<Void> {
        val body = OrderComplexDetailRequestBody(Core.deviceID)
        val result = Webservice.retrofitApi.removePayStatusesFromStack(body)
        return RestHelper<Void>().sendRequest(result)
    }
}
