/*
 * Sends a KKM session's finish date and its server id. The kkmSessionServerID argument becomes the
 * serverId property, which is written under the ServerID key.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Запрос сервера на обновления времени окончания кассовой сессии на стороне сервера
 */
class UpdateKKMSessionFinishTime(
    dateFinish: String,
    kkmSessionServerID: Int,
    syncStack_Timestamp: Long?
) : BaseRequestBody() {

    @SerializedName("DateFinish")
    var dateFinish = dateFinish

    @SerializedName("ServerID")
    var serverId = kkmSessionServerID

    /**
     * Overrides BaseRequestBody's timestamp with the given value, which may be null.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp = syncStack_Timestamp

}
