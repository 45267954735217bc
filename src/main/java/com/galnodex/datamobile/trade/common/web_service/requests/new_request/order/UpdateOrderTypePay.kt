/*
 * Carries an order ID and an integer TypePay; both keep their property names as JSON keys, next to
 * SyncStack_Timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderTypePay(var Order_ID: Int?, var TypePay: Int?, @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?):
    BaseRequestBody()
