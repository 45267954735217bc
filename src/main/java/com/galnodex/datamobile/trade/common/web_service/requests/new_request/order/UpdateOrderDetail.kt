/*
 * Request body that changes the quantity and price of one order detail, keyed by its server ID
 * under OrderDetail_ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateOrderDetail(
    @SerializedName("OrderDetail_ID")
    var serverID: Int,
    @SerializedName("Qty")
    var qty: Double,
    @SerializedName("Price")
    var price: Double,
    syncStamp: Long?) : BaseRequestBody() {
    /**
     * syncStamp is a plain constructor parameter, not a property, so only this field stores and
     * serializes the timestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStamp
}
