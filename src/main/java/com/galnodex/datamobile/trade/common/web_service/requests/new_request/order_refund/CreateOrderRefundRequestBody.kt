/*
 * Holds the Gson body that creates an order refund, with order id, user id, date and fiscal tags,
 * plus the sync stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Because fiscalTagsJson is a String, Gson writes it as one quoted JSON string, not as a nested
 * object.
 */
class CreateOrderRefundRequestBody(
    @SerializedName("Order_ID") var orderRefundOrderServerId: Int?,
    @SerializedName("User_ID") var userServerId: Int?,
    @SerializedName("Date") var orderRefundDate: String?,
    @SerializedName("FiscalTags") var fiscalTagsJson: String?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?) : BaseRequestBody(){
}
