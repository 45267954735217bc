/*
 * Calls the server's barcode endpoints, sending only Core.deviceID in each request. getBarcodes
 * hands back the raw body for the caller to parse, while removeBarcodesFromStack returns a
 * payload-free RestResponse. Every call creates its own RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class BarcodeRestRepo {

    /**
     * Raw body through sendRequestBody; parsing is left to the caller, unlike
     * removeBarcodesFromStack.
     */
    suspend fun getBarcodes(): ResponseBody? {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val getBarcodesAsync = Webservice.retrofitApi.getBarcodes(commonRequestBody)
        return RestHelper<ResponseBody>().sendRequestBody(getBarcodesAsync)
    }

    /**
     * Void result: the caller can check only the outcome in RestResponse, since there is no
     * payload.
     */
    suspend fun removeBarcodesFromStack(): RestResponse<Void> {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val deleteBarcodesAsync = Webservice.retrofitApi.removeBarcodesFromStack(commonRequestBody)
        return RestHelper<Void>().sendRequest(deleteBarcodesAsync)
    }
}
