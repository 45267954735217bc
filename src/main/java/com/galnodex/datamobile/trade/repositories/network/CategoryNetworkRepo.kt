/*
 * Fetches the category data for this device and clears it on the server using SOAP requests keyed
 * by the device ID from Core. getCategories returns the response with its stream unread and logs
 * an ERROR_WS message through ErrorLog when a stream is present. removeCategoriesFromStack sends
 * its request and returns nothing.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class CategoryNetworkRepo {
    fun getCategories(): SOAPResponseVoid {
        val soaprv: SOAPResponseVoid
        val sData = " <GetCategories xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </GetCategories>"

        val request = SOAP.generateSOAPRequest(sData)
        soaprv = SOAPResponseVoid(SOAP.sendRequest(request))

        // A missing stream, whether from a connection error or an empty reply, returns here
        // without being logged. Past this point a stream is always present.
        if (soaprv.soapResult.inputStream == null) {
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
     * The SOAPResult from sendRequest is discarded, so callers cannot tell whether the server
     * cleared its category data.
     */
    fun removeCategoriesFromStack() {
        val sData = " <RemoveCategoriesFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "        </RemoveCategoriesFromStack>"
        SOAP.sendRequest(SOAP.generateSOAPRequest(sData))
    }
}
