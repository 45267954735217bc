/*
 * Request body that pairs device settings with an optional AtolOnlineProfile, and also sends the
 * DeviceSN inherited from BaseRequestBody.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile

/**
 * As a data class, equals, hashCode and copy use only these two properties, not the inherited
 * deviceSn.
 */
data class AddDeviceSettings(
    @SerializedName("DeviceSettings")
    val deviceSettings: DeviceSettings,
    @SerializedName("AtolOnlineProfile")
    val atolOnlineProfile: AtolOnlineProfile?
) : BaseRequestBody()
