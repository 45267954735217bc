/*
 * Gson request body for delivery GPS data that wraps one GPSStacks object under the key GPSStacks
 * and adds no timestamp of its own.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.GPSStacks
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddGPSDeliveryStack(
    @SerializedName("GPSStacks")
    var stacks: GPSStacks
) : BaseRequestBody()
