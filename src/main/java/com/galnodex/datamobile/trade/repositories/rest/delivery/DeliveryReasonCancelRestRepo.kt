package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

import okhttp3.ResponseBody

class DeliveryReasonCancelRestRepo {

    /**
     * Returns the raw ResponseBody from sendRequestBody instead of a RestResponse wrapper, so the
     * caller must read and parse the content itself.
     */
    suspend fun getDeliveryReasonCancel(): ResponseBody? {
        val body = CommonRequestBody(Core.deviceID)
        return RestHelper<ResponseBody>().sendRequestBody(Webservice.retrofitApi.getDeliveryReasonsCancel(body))
    }

    /**
     * Only the device ID is sent; the current user is not included.
     */
    suspend fun removeDeliveryReasonsCancelFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        return RestHelper<Void>().sendRequest(Webservice.retrofitApi.removeDeliveryReasonsCancelFromStack(body))
    }

}
