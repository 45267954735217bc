/*
 * Carries an order ID and an Email value; Gson keys these two by property name, giving Order_ID
 * and Email.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderEmail(var Order_ID: Int?, var Email: String?, @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?):
    BaseRequestBody()
