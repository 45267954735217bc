/*
 * Fetches the complex art-char data for this device and clears it on the server through SOAP
 * requests that carry only the device ID from Core. getComplexArtChars returns the response with
 * its stream unread. It stops at once on a connection error and logs an ERROR_WS message through
 * ErrorLog only when a response stream is present. removeComplexArtCharsFromStack returns the raw
 * SOAPResult.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class ComplexArtCharNetworkRepo {
    fun getComplexArtChars(): SOAPResponseVoid {
        val sData = " <GetComplexArtChars xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </GetComplexArtChars>"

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
     * No logging or parsing happens here. The caller reads the outcome from the returned
     * SOAPResult's soapState.
     */
    fun removeComplexArtCharsFromStack(): SOAPResult {
        val sData = " <RemoveComplexArtCharsFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </RemoveComplexArtCharsFromStack>"
        return SOAP.sendRequest(SOAP.generateSOAPRequest(sData))
    }
}
