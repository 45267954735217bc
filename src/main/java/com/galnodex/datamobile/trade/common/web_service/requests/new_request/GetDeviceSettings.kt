/*
 * Uses the same JSON keys as AddDeviceSettings: DeviceSettings, an optional AtolOnlineProfile and
 * the inherited DeviceSN.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile

/**
 * Data-class equality and copy ignore the inherited deviceSn.
 */
data class GetDeviceSettings(
    @SerializedName("DeviceSettings")
    val deviceSettings: DeviceSettings,
    @SerializedName("AtolOnlineProfile")
    val atolOnlineProfile: AtolOnlineProfile?
) : BaseRequestBody()
