/*
 * Gson request body that registers a KKM session with the server. Each constructor argument is
 * copied into a property that is serialized under its SerializedName key.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddKKMSession(
    date_start: String,
    userServerId: Int,
    kkmNumber: String,
    kkmSessionNumber: Int,
    syncStack_Timestamp: Long?
) : BaseRequestBody() {

    @SerializedName("DateStart")
    var dateStart = date_start

    @SerializedName("User_ServerID")
    var userServerID = userServerId

    @SerializedName("KKMNumber")
    var kkmNumber = kkmNumber

    @SerializedName("KKMSessionNumber")
    var kkmSessionNumber = kkmSessionNumber

    /**
     * Overrides the timestamp declared in BaseRequestBody, so the base type sees the value passed
     * in here, which may be null.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp = syncStack_Timestamp

}
