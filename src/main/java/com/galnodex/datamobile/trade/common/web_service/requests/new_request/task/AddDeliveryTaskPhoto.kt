/*
 * Request body that sends one photo to a delivery task, as Base64 text with a name, plus the
 * sync-stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.task

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddDeliveryTaskPhoto (
    @SerializedName("DeliveryTask_ID")
    val deliveryTaskID: Int,
    @SerializedName("PhotoBase64")
    val photoB64: String?,
    @SerializedName("Name")
    val photoName: String?,

    syncStackTimestamp:Long?): BaseRequestBody() {
    /**
     * Set from the constructor argument, so callers supply the timestamp the base class declares.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp:Long? = syncStackTimestamp
}
