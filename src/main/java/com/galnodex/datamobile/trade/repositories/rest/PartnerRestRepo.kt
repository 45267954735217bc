/*
 * Wraps two partner endpoints of Webservice.retrofitApi. Both post a CommonRequestBody holding
 * Core.deviceID and hand the call to a new RestHelper. The class keeps no state and imposes no
 * call order of its own.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class PartnerRestRepo {

    /**
     * Fetches this device's partners and returns the raw body from sendRequestBody unparsed, so the
     * caller does the decoding.
     */
    suspend fun getPartners(): ResponseBody? {
        val body = CommonRequestBody(Core.deviceID)
        val partners = Webservice.retrofitApi.getPartners(body)
        return RestHelper<ResponseBody>().sendRequestBody(partners)
    }

    /**
     * With Void as the type argument, callers read only the outcome held in the RestResponse, not
     * a payload.
     */
    suspend fun removePartnersFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        val result = Webservice.retrofitApi.removePartnersFromStack(body)
        return RestHelper<Void>().sendRequest(result)
    }
}
