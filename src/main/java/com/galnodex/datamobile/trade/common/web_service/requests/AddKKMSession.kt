package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class AddKKMSession(
    dateStart: String,
    user_ServerID: Int,
    kkmNumber: String,
    KKMSessionNumber: Int,
    SyncStack_Timestamp: Long?
) : BaseRequestBody() {

    @SerializedName("DateStart")
    var dateStart = dateStart

    @SerializedName("User_ServerID")
    var userServerID = user_ServerID

    @SerializedName("KKMNumber")
    var kkmNumber = kkmNumber

    @SerializedName("KKMSessionNumber")
    var kkmSessionNumber = KKMSessionNumber

    /**
     * Takes the caller's timestamp, which may be null, instead of the base class value.
     */
    override var SyncStack_Timestamp = SyncStack_Timestamp

}
