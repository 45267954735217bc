/*
 * Uploads batches of GPSStack entries to three server endpoints: a general one, a delivery one and
 * a seller one. Each method wraps the list in a GPSStacks container, puts that in the endpoint's
 * own request type and sends it through a new RestHelper, returning a Boolean RestResponse. No
 * device id is attached here, so each request carries only the GPS entries.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.GPSStacks
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.AddGPSDeliveryStack
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.AddGPSSellerStack
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.AddGPSStacks
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class GPSStackRestRepo {

    suspend fun addGPSStacks(list: List<GPSStack>): RestResponse<Boolean> {
        // The list is passed through as items without filtering or splitting, so an empty list
        // still produces a request.
        val stacks = GPSStacks(items = list)
        val body = AddGPSStacks(stacks)
        val addGPSStacksAsync = Webservice.retrofitApi.addGPSStacks(body)
        return RestHelper<Boolean>().sendRequest(addGPSStacksAsync)
    }

    /**
     * Follows the same flow as addGPSStacks; only the wrapper type, AddGPSDeliveryStack, and the
     * endpoint differ.
     */
    suspend fun addGPSDeliveryStack(list: List<GPSStack>): RestResponse<Boolean> {
        val gpsStacks = GPSStacks(items = list)
        val body = AddGPSDeliveryStack(gpsStacks)
        val addGPSStacksAsync = Webservice.retrofitApi.addGPSDeliveryStack(body)
        return RestHelper<Boolean>().sendRequest(addGPSStacksAsync)
    }

    /**
     * Same flow again, with AddGPSSellerStack as the wrapper and the seller endpoint as the
     * target.
     */
    suspend fun addGPSSellerStack(list: List<GPSStack>): RestResponse<Boolean> {
        val gpsStacks = GPSStacks(items = list)
        val body = AddGPSSellerStack(gpsStacks)
        val addGPSStacksAsync = Webservice.retrofitApi.addGPSSellerStack(body)
        return RestHelper<Boolean>().sendRequest(addGPSStacksAsync)
    }
}
