/*
 * Fetches art images from the server in two ways, a full list and a queue entry, and returns both
 * as raw bodies for the caller to parse. It also clears the image stack with a typed call. Every
 * request carries only Core.deviceID, and each one uses its own RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class ImageRestRepo {

    /**
     * Raw body through sendRequestBody; the caller parses it.
     */
    suspend fun getArtImages(): ResponseBody? {
        val body = CommonRequestBody(Core.deviceID)
        val getArtImagesAsync = Webservice.retrofitApi.getArtImages(body)
        return RestHelper<ResponseBody>().sendRequestBody(getArtImagesAsync)
    }

    /**
     * Returns the raw body like getArtImages, but from the queue endpoint; parsing is left to the
     * caller.
     */
    suspend fun getArtImageFromQueue(): ResponseBody? {
        val body = CommonRequestBody(Core.deviceID)
        val getImageFromArtImagesQueueAsync =
            Webservice.retrofitApi.getArtImageFromQueue(body)
        return RestHelper<ResponseBody>().sendRequestBody(getImageFromArtImagesQueueAsync)
    }

    /**
     * Void result: only the outcome in RestResponse tells the caller whether the removal went
     * through.
     */
    suspend fun removeImagesFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        val deleteImagesAsync = Webservice.retrofitApi.removeImagesFromStack(body)
        return RestHelper<Void>().sendRequest(deleteImagesAsync)
    }
}
