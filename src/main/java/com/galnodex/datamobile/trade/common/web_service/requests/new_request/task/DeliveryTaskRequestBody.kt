/*
 * Collects the optional fields a delivery-task request can send, such as new user, document
 * status, cancel reason, photo, unloaded flag and finish date. It passes the device serial and
 * user ID up to CommonRequestBody as plain constructor arguments.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.task

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class DeliveryTaskRequestBody (
    mDeviceID: String = "",
    userId: Int = -1,

    @SerializedName("deliveryTaskId") var deliveryTask_ID:Int? = -967,
    @SerializedName("newUserID") var newLogist_ID:Int? = -967,
    @SerializedName("Comment")
    var comment:String? = null,
    @SerializedName("docStatusID") var docStatus_ID:Int? = -967,
    var isCanceled:Boolean? = null,
    @SerializedName("reasonCancel") var cancelReason:String? = null,
    @SerializedName("PhotoBase64")
    var photoBase64: String? = null,
    var name: String? = null,
    @SerializedName("IsUnloaded")
    var isUnloaded: Boolean = false,
    @SerializedName("DateFinish")
    var dateFinish:String? = null,
    @SerializedName("SyncStack_Timestamp") var syncStackTimestamp:Long?): CommonRequestBody(
    deviceSn = mDeviceID,
    userId = userId
) {
    /**
     * The aliases here have no backing fields, so Gson writes only the constructor properties.
     * Setting deliveryTaskId, for example, changes the deliveryTaskId JSON key.
     */
    var deliveryTaskId:Int? get() = deliveryTask_ID; set(value) { deliveryTask_ID = value }
    var syncStack_Timestamp:Long? get() = syncStackTimestamp; set(value) { syncStackTimestamp = value }
    var docStatusID:Int? get() = docStatus_ID; set(value) { docStatus_ID = value }
    var newUserID:Int? get() = newLogist_ID; set(value) { newLogist_ID = value }
    var reasonCancel:String? get() = cancelReason; set(value) { cancelReason = value }
}
