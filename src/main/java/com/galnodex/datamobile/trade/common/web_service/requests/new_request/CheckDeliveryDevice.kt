/*
 * Request body that sends a DeviceGUID along with the inherited DeviceSN.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName

class CheckDeliveryDevice(
    @SerializedName("DeviceGUID")
    var tdDeviceGuid: String) : BaseRequestBody()
