/*
 * Fetches the art-image data for this device and clears it on the server over SOAP. Both calls
 * send the device ID from Core as their only parameter. getArtImages returns the response with its
 * stream unread. It logs an ERROR_WS message through ErrorLog only when a stream is present, and
 * it returns at once on a connection error. removeImagesFromStack hands back the raw SOAPResult
 * for the caller to check.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class ArtImagesNetworkRepo {
    fun getArtImages(): SOAPResponseVoid {
        val sData = " <GetArtImages xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </GetArtImages>"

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
     * The caller gets the bare SOAPResult and has to check soapState to know whether the server
     * cleared its image data.
     */
    fun removeImagesFromStack(): SOAPResult {
        val sData = " <RemoveImagesFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </RemoveImagesFromStack>"

        return SOAP.sendRequest(SOAP.generateSOAPRequest(sData))
    }
}
