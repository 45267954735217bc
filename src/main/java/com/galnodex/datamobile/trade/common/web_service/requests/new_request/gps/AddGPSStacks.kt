/*
 * Gson request body that sends one GPSStacks object under the key GPSStacks, the same shape as the
 * delivery and seller variants.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.GPSStacks
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddGPSStacks(
    @SerializedName("GPSStacks")
    var stacks: GPSStacks
) : BaseRequestBody()
