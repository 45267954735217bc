/*
 * Asks the web service for document statuses and tells it to clear them from the device's stack,
 * with both requests keyed by Core.deviceID. getDocStatuses returns the raw SOAPResponseVoid
 * without parsing it, while removeDocStatusesFromStack sends its request and ignores the response.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class DocStatusNetworkRepo {
    fun getDocStatuses(): SOAPResponseVoid {
        val soapText = (" <GetDocStatuses xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </GetDocStatuses>")
        val result = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        // A connection error returns at once, and an ERROR_WS state is logged only when a response
        // stream exists.
        if (result.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return result
        if (result.soapResult.inputStream != null &&
            result.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS)
            ErrorLog(result.soapResult.errorMessage).write()
        return result
    }

    fun removeDocStatusesFromStack() {
        val soapText = (" <RemoveDocStatusesFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </RemoveDocStatusesFromStack>")
        // The response, including any error state, is discarded and nothing is logged.
        SOAP.sendRequest(SOAP.generateSOAPRequest(soapText))
    }
}
