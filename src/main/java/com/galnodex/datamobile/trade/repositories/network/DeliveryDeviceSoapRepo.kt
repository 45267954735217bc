/*
 * Checks the stored delivery GUID with the web service and brings local state into line with the
 * answer. The request carries the device ID and Core.deliveryGUID. The string reply is parsed by
 * Core.parseWSGUIDResponse into a state and possibly a new GUID. Depending on that state, the code
 * either wipes local delivery data and deactivates delivery, or stores a new GUID and activates
 * delivery, saving the change through Core.writeDeviceGuids. A missing stream, an unparseable
 * reply, a null state or any exception all yield GUIDState.ERROR.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseGUID

class DeliveryDeviceSoapRepo {
    fun checkDeliveryDevice(): DMEnums.GUIDState {
        try {
            val sData = " <checkDeliveryDevice xmlns=\"http://ws.datamobiletrade/\"\n>" +
                    "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                    "            <DeviceG xmlns=\"\">${Core.deliveryGUID}</DeviceG>\n" +
                    "        </checkDeliveryDevice>"

            val request = SOAP.generateSOAPRequest(sData)
            val guid = SOAPResponseGUID(SOAP.sendRequest(request))

            if (guid.soapResult.inputStream == null) {
                return DMEnums.GUIDState.ERROR
            }

            val response = Core.parseWSGUIDResponse(
                DataLoader.getStringResponseQuery(guid.soapResult.inputStream!!)
            ) ?: return DMEnums.GUIDState.ERROR

            // The local delivery data is deleted before the GUID is cleared and saved, so no data
            // remains tied to the rejected GUID.
            if (response.guidState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                SQLQuery.deleteAllDeliveryData_IncorrectGUID()

                Core.deliveryGUID = ""
                Core.writeDeviceGuids()
                // The activation flag is read before the next line clears it, so onInvalidGUID
                // fires only when delivery had been active.
                if (Core.isDeliveryIsActivated) Core.onInvalidGUID(true, false)
                Core.isDeliveryIsActivated = false
            } else if (response.guidState == DMEnums.GUIDState.OK_GETTING_NEW) {
                Core.deliveryGUID = response.guid
                Core.writeDeviceGuids()
                Core.isDeliveryIsActivated = true

                // The state is rewritten to OK after the new GUID is saved and activated, so
                // callers see a plain success.
                response.guidState = DMEnums.GUIDState.OK
            }
            return response.guidState ?: DMEnums.GUIDState.ERROR
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return DMEnums.GUIDState.ERROR
    }
}
