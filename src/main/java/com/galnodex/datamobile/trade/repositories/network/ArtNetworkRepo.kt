/*
 * Fetches the art data for this device and clears it on the server, using SOAP requests that carry
 * only the device ID from Core. getArts returns the wrapped response with its stream unread. It
 * stops early on a connection error and logs an ERROR_WS message through ErrorLog only when a
 * response stream is present. removeArtsFromStack returns the raw SOAPResult.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class ArtNetworkRepo {
    fun getArts(): SOAPResponseVoid {
        val sData = " <GetArts xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </GetArts>"

        val request = SOAP.generateSOAPRequest(sData)
        val soaprv = SOAPResponseVoid(SOAP.sendRequest(request))
        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        if (soaprv.soapResult.inputStream != null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }
        return soaprv
    }

    /**
     * This call does no logging or parsing. Success or failure is read from the returned
     * SOAPResult's soapState.
     */
    fun removeArtsFromStack(): SOAPResult {
        val sData = " <RemoveArtsFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </RemoveArtsFromStack>"

        return SOAP.sendRequest(SOAP.generateSOAPRequest(sData))
    }
}
