/*
 * Two stateless SOAP calls for users, each sending just the device serial from Core.DeviceID.
 * getUsers wraps the reply in a SOAPResponseVoid and logs service errors to ErrorLog, while
 * removeUsersFromStack returns the plain SOAPResult.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class UserNetworkRepo {

    /**
     * The reply is returned in every state, and its body is not parsed here.
     */
    fun getUsers():SOAPResponseVoid {
        val xml = " <GetUsers xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </GetUsers>"

        val soaprv = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        // Checked on the returned object's SOAPResult state. A connection error returns without logging.
        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        // Only ERROR_WS with a reply stream is logged. Success and other states pass through.
        if(soaprv.soapResult.inputStream!=null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {

                // Записываем ошибку
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }
        return soaprv
    }

    fun removeUsersFromStack():SOAPResult{
        val xml = " <RemoveUsersFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </RemoveUsersFromStack>"
        // This call gets no state check and no logging.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
    }


}
