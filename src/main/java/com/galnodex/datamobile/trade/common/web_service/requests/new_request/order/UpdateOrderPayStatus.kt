/*
 * Carries an order ID and a PayStatus_ID value; both are keyed by property name, while the
 * overridden timestamp is written as SyncStack_Timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderPayStatus(var Order_ID: Int?,
                         var PayStatus_ID: Int?,
                         @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?): BaseRequestBody()
