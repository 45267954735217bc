/*
 * Fetches the stack for this device. A CommonRequestBody built from Core.deviceID is posted
 * through Webservice.retrofitApi.getStackData and passed to a new RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.Stack
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class StackRestRepo {

    suspend fun getStackData(): RestResponse<Stack> {
        val body = CommonRequestBody(Core.deviceID)
        val stack = Webservice.retrofitApi.getStackData(body)
        // Unlike the raw-body fetches, this one returns the result typed as Stack inside a
        // RestResponse.
        return RestHelper<Stack>().sendRequest(stack)
    }
}
