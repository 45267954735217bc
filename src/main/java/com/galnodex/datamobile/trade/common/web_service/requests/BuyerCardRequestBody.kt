/*
 * Sends a barcode along with the device serial, which init stores through the inherited deviceSn
 * property.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName

class BuyerCardRequestBody(

    deviceSn: String = "",

    @SerializedName("Barcode")
    var barcode: String = ""
) : CommonRequestBody() {
    init {
        this.deviceSn = deviceSn
    }
}
