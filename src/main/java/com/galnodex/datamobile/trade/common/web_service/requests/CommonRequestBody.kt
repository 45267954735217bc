package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName

/**
 * Properties are open so that subclasses can redeclare them with their own defaults.
 */
open class CommonRequestBody(
    @SerializedName("DeviceSN")
    open var deviceSn: String = "",

    @SerializedName("User_ID")
    open var userId: Int = -1
) {
    /** Form some callers use, naming the device id deviceID. */
    constructor(deviceID: String) : this(deviceSn = deviceID)
}
