/*
 * Request body that deletes an order detail by server ID, sent as OrderDetail_ID, together with a
 * sync timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

data class DeleteOrderDetail(
    @SerializedName("OrderDetail_ID")
    var orderDetailId: Int,
    @Transient val syncStackTimestamp: Long?) : BaseRequestBody() {
    /**
     * The constructor value is marked transient, so Gson skips it and emits the timestamp only
     * once, through this property.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackTimestamp
}
