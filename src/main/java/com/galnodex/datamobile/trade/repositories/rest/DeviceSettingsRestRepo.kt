/*
 * Sends and reads this device's settings on the server. addDeviceSettings posts a body the caller
 * has already built and returns a Boolean RestResponse. getDeviceSettings sends only Core.deviceID
 * and returns the typed GetDeviceSettings. Each call uses its own RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.AddDeviceSettings
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.GetDeviceSettings
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeviceSettingsRestRepo {

    /**
     * Core.deviceID is not added here; the AddDeviceSettings body is sent exactly as the caller
     * built it.
     */
    suspend fun addDeviceSettings(deviceSettings: AddDeviceSettings): RestResponse<Boolean> {
        val addDeviceSettingsAsync = Webservice.retrofitApi.addDeviceSettings(deviceSettings)
        return RestHelper<Boolean>().sendRequest(addDeviceSettingsAsync)
    }

    suspend fun getDeviceSettings(): RestResponse<GetDeviceSettings> {
        val body = CommonRequestBody(Core.deviceID)
        val getDeviceSettingsAsync = Webservice.retrofitApi.getDeviceSettings(body)
        return RestHelper<GetDeviceSettings>().sendRequest(getDeviceSettingsAsync)
    }
}
