/*
 * Wraps the server calls for art characteristics. Each method builds a request body keyed by
 * Core.deviceID, gets a call from Webservice.retrofitApi and hands it to a new RestHelper, which
 * sends it and returns the outcome. The list fetch yields a raw body, while the remove and count
 * calls return a typed RestResponse. The two count queries also read Core.currentUser, so their
 * owner field depends on who is signed in when they run.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.ArtCharRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import okhttp3.ResponseBody

class ArtCharsRestRepo {

    /**
     * Returns the raw body through sendRequestBody instead of a typed RestResponse, so parsing is
     * left to the caller.
     */
    suspend fun getArtChars(): ResponseBody? {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val getArtCharsAsync = Webservice.retrofitApi.getArtChars(commonRequestBody)
        return RestHelper<ResponseBody>().sendRequestBody(getArtCharsAsync)
    }

    /**
     * The Void type means no payload is read back; only the outcome carried by RestResponse
     * matters.
     */
    suspend fun removeArtCharsFromStack(): RestResponse<Void> {
        val commonRequestBody = CommonRequestBody(Core.deviceID)
        val deleteArtCharsAsync = Webservice.retrofitApi.removeArtCharsFromStack(commonRequestBody)
        return RestHelper<Void>().sendRequest(deleteArtCharsAsync)
    }

    suspend fun getAvailableArtCharsCount(artCharId: Int): RestResponse<Double> {
        val deviceId = Core.deviceID
        // When currentUser or its serverID is null, -1 is sent as ownerServerId instead of failing
        // the call.
        val userId = Core.currentUser?.serverID ?: -1
        val body = ArtCharRequestBody(
            deviceId = deviceId,
            ownerServerId = userId,
            artCharServerId = artCharId
        )

        val getResponseAwait = Webservice.retrofitApi.getAviableCharCount(body)
        return RestHelper<Double>().sendRequest(getResponseAwait)
    }

    suspend fun getAvailableCharCountInShop(artCharId: Int, shopId: Int): RestResponse<Double> {
        val deviceId = Core.deviceID
        val userId = Core.currentUser?.serverID ?: -1
        // The body differs from getAvailableArtCharsCount only by the added shopServerId, and the
        // request goes to a different endpoint.
        val body = ArtCharRequestBody(
            deviceId = deviceId,
            ownerServerId = userId,
            shopServerId = shopId,
            artCharServerId = artCharId
        )

        val aviableCharCountInShopAwait =
            Webservice.retrofitApi.getAvailableCharCountInShop(body)
        return RestHelper<Double>().sendRequest(aviableCharCountInShopAwait)
    }
}
