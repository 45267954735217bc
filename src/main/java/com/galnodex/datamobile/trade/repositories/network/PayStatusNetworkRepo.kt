/*
 * Two stateless SOAP calls for pay statuses, each sending only the device serial from
 * Core.DeviceID. getPayStatuses wraps the reply in a SOAPResponseVoid and logs service errors,
 * while removePayStatusesFromStack returns the raw SOAPResult without logging.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class PayStatusNetworkRepo {

    fun getPayStatuses():SOAPResponseVoid {
        val xml = " <GetPayStatuses xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </GetPayStatuses>"

        val soaprv = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        // State is read from the returned object's SOAPResult. With no connection there is no
        // reply to log, so return at once.
        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        // A service error is logged only when a reply stream exists. Success and other states
        // return unchanged, and the stream stays on the returned object.
        if(soaprv.soapResult.inputStream!=null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                // Записываем ошибку
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }
        return soaprv
    }

    fun removePayStatusesFromStack():SOAPResult{
        val xml = " <RemovePayStatusesFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "    </RemovePayStatusesFromStack>"
        // The state of this call is not checked or logged here, so the caller gets the SOAPResult
        // as is.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
    }

}
