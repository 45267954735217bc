/*
 * Describes one complex order detail through server ids, quantity and parent links, each
 * serialized under its annotated key, while qty keeps its own name. Unset ids and qty default to
 * -967 and the timestamp to -1. deviceId is passed on as CommonRequestBody's deviceSn, while
 * userId stays -1.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName

class OrderComplexDetailRequestBody(
    deviceId: String,
    @SerializedName("orderComplexDetailServerID") var orderComplexDetailServerId: Int? = -967,
    @SerializedName("serverID") var orderDetailServerID: Int? = -967,
    var qty: Float? = -967.0f,
    @SerializedName("orderDetailID") var orderDetailId: Int? = -967,
    @SerializedName("complexArtCharID") var complexArtCharServerId: Int? = -967,
    @SerializedName("parentID") var complexArtCharParentServerId: Int? = -967,
    @SerializedName("SyncStack_Timestamp") var syncStack_Timestamp: Long? = -1,
) : CommonRequestBody(
    deviceSn = deviceId,
) {
    /**
     * These accessors have no backing fields, so Gson skips them; they only read and write the
     * annotated properties above.
     */
    var orderComplexDetailServerID: Int? get() = orderComplexDetailServerId; set(value) { orderComplexDetailServerId = value }
    var serverID: Int? get() = orderDetailServerID; set(value) { orderDetailServerID = value }
    var complexArtCharID: Int? get() = complexArtCharServerId; set(value) { complexArtCharServerId = value }
    var parentID: Int? get() = complexArtCharParentServerId; set(value) { complexArtCharParentServerId = value }
}
