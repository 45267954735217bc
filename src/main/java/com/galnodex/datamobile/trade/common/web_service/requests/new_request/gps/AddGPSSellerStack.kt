/*
 * Gson request body for seller GPS data with the same shape as the delivery variant, a single
 * GPSStacks object under the key GPSStacks.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.GPSStacks
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddGPSSellerStack(
    @SerializedName("GPSStacks")
    var stacks: GPSStacks
) : BaseRequestBody()
