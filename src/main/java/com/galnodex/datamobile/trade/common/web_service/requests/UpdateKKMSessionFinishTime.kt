package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Запрос сервера на обновления времени окончания кассовой сессии на стороне сервера
 */
class UpdateKKMSessionFinishTime(
    dateFinish: String,
    ServerID: Int,
    SyncStack_Timestamp: Long?
) : BaseRequestBody() {

    @SerializedName("DateFinish")
    var dateFinish = dateFinish

    @SerializedName("ServerID")
    var serverId = ServerID

    /**
     * Takes the caller's sync stack timestamp, which may be null, in place of the base class
     * value.
     */
    override var SyncStack_Timestamp = SyncStack_Timestamp

}
