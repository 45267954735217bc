/*
 * Request body that reassigns a delivery to a new user; the two unannotated ID properties are
 * keyed by their own Kotlin names.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class ChangeDeliveryOwner(
    var Delivery_ID: Int,
    var NewUser_ID: Int,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
