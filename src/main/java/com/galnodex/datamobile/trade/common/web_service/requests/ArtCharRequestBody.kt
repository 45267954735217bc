/*
 * Carries artChar and shop server ids under the annotated keys, with -1 as the default. The
 * artCharId and shopId accessors have no backing field and only alias those ids.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName

class ArtCharRequestBody(
    @SerializedName("artCharId") var artCharServerId: Int = -1,
    @SerializedName("shopId") var shopServerId: Int = -1,
    deviceId: String = "",
    ownerServerId: Int = -1
) : CommonRequestBody() {
    override var deviceSn: String = deviceId
    var artCharId: Int get() = artCharServerId; set(value) { artCharServerId = value }
    var shopId: Int get() = shopServerId; set(value) { shopServerId = value }
    override var userId: Int = ownerServerId
}
