/*
 * Maps State and Message, plus nullable Guid and DataBase, to Gson keys. It has no BaseRequestBody
 * parent, so no DeviceSN is sent.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName

class CheckDeliverySellerDevice(
    @SerializedName("State")
    var state: String,
    @SerializedName("Message")
    var message: String,
    @SerializedName("Guid")
    var guid: String?,
    @SerializedName("DataBase")
    var database: String?
)
