/*
 * Issues two requests about delivery cancel reasons, each with a body that holds only
 * Core.deviceID. The first fetches the reasons and checks the reply state. The second sends
 * RemoveDeliveryReasonsCancelFromStack and hands the raw result back to the caller.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class DeliveryReasonCancelNetworkRepo {

    fun getDeliveryReasonsCancel(): SOAPResponseVoid {
        var xml = " <GetDeliveryReasonsCancel xmlns=\"http://ws.datamobiletrade/\"\n>"
        xml += "            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n"
        xml += "        </GetDeliveryReasonsCancel>"

        val soapr: SOAPResult = SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
        val soaprv = SOAPResponseVoid(soapr)
        // A connection failure returns at once, with nothing logged.
        if (soapr.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soaprv
        // An ERROR_WS state is written to ErrorLog only when a response stream is also present.
        // The stream itself is not parsed here.
        if (soapr.inputStream != null) if (soapr.soapState == SOAPResult.SOAPState.ERROR_WS) {
            ErrorLog(soapr.errorMessage).write()
        }
        return soaprv
    }

    fun removeDeliveryReasonsCancelFromStack(): SOAPResult {
        var xml = " <RemoveDeliveryReasonsCancelFromStack xmlns=\"http://ws.datamobiletrade/\"\n>"
        xml += "            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n"
        xml += "        </RemoveDeliveryReasonsCancelFromStack>"

        // Returns the raw SOAPResult without any parsing, so the caller is left to check the state
        // and read the stream.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
    }

}
