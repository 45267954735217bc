/*
 * Standalone body that pairs a sync timestamp with a device serial. The serial defaults to
 * Core.deviceID, which is read at construction.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.Core

class GetSyncStack(
    @SerializedName("SyncStack_Timestamp")
    var syncStack_Timestamp: Long?,
    @SerializedName("DeviceSN")
    var deviceSN: String? = Core.deviceID,
)
