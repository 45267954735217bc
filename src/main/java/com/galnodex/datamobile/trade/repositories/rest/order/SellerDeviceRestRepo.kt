/*
 * Asks the server whether this device is registered and turns the answer into a DMEnums.GUIDState.
 * Before mapping, it passes the server's state, guid and database to Core.
 */
package com.galnodex.datamobile.trade.repositories.rest.order

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliverySellerDevice
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckSellerDevice
import com.galnodex.datamobile.trade.repositories.rest.DeliverySellerDeviceRestRepo

/**
 * stringToEnumsGuid, used below, is not declared in this class and comes from
 * DeliverySellerDeviceRestRepo.
 */
class SellerDeviceRestRepo : DeliverySellerDeviceRestRepo() {
    /**
     * Проверка зарегистрировано ли устройство на сервере
     */
    suspend fun checkSellerDevice(): DMEnums.GUIDState {
        // The device is identified to the server only by Core.deviceID.
        val request = CheckSellerDevice(Core.deviceID)
        val deferred = Webservice.retrofitApi.checkSellerDevice(request)

        // The result is the server's state, mapped by stringToEnumsGuid; ERROR when there is no
        // response body or the device check throws.
        var result = DMEnums.GUIDState.OK
        val response = RestHelper<CheckDeliverySellerDevice>().sendRequest(deferred)
        val responseBody = response.responseBody
        if (responseBody == null) {
            result = DMEnums.GUIDState.ERROR
        } else {
            try {
                // Core is notified before the state is mapped, so if onDeviceChecked throws, the
                // caller gets ERROR even though the server answered.
                Core.onDeviceChecked(false, true, responseBody.state, responseBody.guid, responseBody.database)
                result = stringToEnumsGuid(responseBody.state)
            } catch (e: Exception) {
                result = DMEnums.GUIDState.ERROR
            }
        }
        return result
    }
}
