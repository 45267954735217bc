/*
 * Asks the server whether this device, identified by Core.deviceID, is set up for delivery. It
 * offers two ways to check. One way returns a yes/no answer. The other returns a GUIDState and
 * also passes the server's state, guid and database to Core.onDeviceChecked, marking the device as
 * not a delivery seller.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliveryDevice
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliverySellerDevice
import com.galnodex.datamobile.trade.repositories.rest.DeliverySellerDeviceRestRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeliveryDeviceRestRepo : DeliverySellerDeviceRestRepo() {
    suspend fun checkIsDeliveryDevice(): Boolean {
        val requestBody = CheckDeliveryDevice(
            tdDeviceGuid = Core.deviceID,
        )

        // Only this check moves the request onto Dispatchers.IO. checkDeliveryDevice runs on
        // whatever context its caller uses.
        val response = withContext(Dispatchers.IO) {
            RestHelper<CheckDeliverySellerDevice>().sendRequest(
                Webservice.retrofitApi.checkDeliveryDevice(requestBody)
            ).responseBody
        }
        // Only the exact module-not-activated state yields false. Any other state, including other
        // error states, yields true. For example, a state of "OK" returns true, and a missing body
        // returns false.
        response?.let {
            return it.state != "ERROR_MODULE_NOT_ACTIVATED"
        }
        return false
    }

    suspend fun checkDeliveryDevice(): DMEnums.GUIDState {
        val requestBody = CheckDeliveryDevice(
            tdDeviceGuid = Core.deviceID,
        )
        val restResponse = RestHelper<CheckDeliverySellerDevice>().sendRequest(
            Webservice.retrofitApi.checkDeliveryDevice(requestBody)
        )
        // A missing body returns ERROR before Core is notified, so Core sees nothing for that
        // case.
        val responseBody = restResponse.responseBody ?: return DMEnums.GUIDState.ERROR

        // The server's state is handed to Core and mapped into the result. An exception from
        // onDeviceChecked turns the result into ERROR.
        return try {
            Core.onDeviceChecked(
                success = true,
                isDeliverySeller = false,
                state = responseBody.state,
                guid = responseBody.guid,
                database = responseBody.database,
            )
            // This mapping sits inside the try, so an exception thrown while mapping the state
            // also produces ERROR.
            stringToEnumsGuid(responseBody.state)
        } catch (e: Exception) {
            DMEnums.GUIDState.ERROR
        }
    }
}
