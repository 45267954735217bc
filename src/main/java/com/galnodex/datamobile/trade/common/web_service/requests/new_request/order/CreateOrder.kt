/*
 * Request body for creating an order from a user, shop, address, date string and fiscal tags;
 * every field is nullable, and only the timestamp key is pinned by annotation.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class CreateOrder(
    var User_ID: Int?,
    var Shop_ID: Int?,
    var Address: String?,
    var Date: String?,
    var FiscalTags: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
