/*
 * Two stateless SOAP calls for property values, each sending just the device serial from
 * Core.DeviceID. getPropertyValues returns a SOAPResponseVoid after logging any service error,
 * while removePropertyValuesFromStack returns the plain SOAPResult.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class PropertyValueNetworkRepo {

    fun getPropertyValues():SOAPResponseVoid {
        val xml = " <GetPropertyValues xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </GetPropertyValues>"

        val soaprv = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        // A connection error leaves no reply to log, so the wrapper is returned at once.
        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        // Logging needs both a reply stream and ERROR_WS. Any other state is returned unchanged.
        if(soaprv.soapResult.inputStream!=null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                // Записываем ошибку
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }
        return soaprv
    }

    fun  removePropertyValuesFromStack():SOAPResult{
        val xml = " <RemovePropertyValuesFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </RemovePropertyValuesFromStack>"
        // The result is neither checked nor logged here.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
    }

}
