/*
 * Base class for request bodies: each subclass sends a DeviceSN read from Core.getDeviceID() when
 * the object is built.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.Core

open class BaseRequestBody(
    @SerializedName("DeviceSN")
    var deviceSn: String? = Core.getDeviceID(),
    @Transient
    @SerializedName("SyncStack_Timestamp")
    open var syncStack_Timestamp: Long? = -1L
)
