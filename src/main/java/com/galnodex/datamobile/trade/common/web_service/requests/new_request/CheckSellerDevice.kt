/*
 * Sends a DeviceGUID plus the inherited DeviceSN, the same JSON shape as CheckDeliveryDevice.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName

class CheckSellerDevice(
    @SerializedName("DeviceGUID")
    var DeviceGUID: String
) : BaseRequestBody()
