/*
 * Requests properties from the service and asks it to remove them from the stack, both keyed only
 * by Core.DeviceID. getProperties wraps the reply in a SOAPResponseVoid and writes service errors
 * to ErrorLog, while removePropertiesFromStack returns the SOAPResult untouched.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class PropertyNetworkRepo {

    /**
     * Builds the GetProperties body, sends it and returns the wrapped reply whatever its state.
     * The body of the reply is not parsed here.
     */
    fun getProperties():SOAPResponseVoid {
        val xml = " <GetProperties xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </GetProperties>"

        val soaprv = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        // Checked through the returned object's SOAPResult. On a connection error nothing is
        // logged.
        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        // Nothing is logged unless there is both a reply stream and ERROR_WS.
        if(soaprv.soapResult.inputStream!=null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                // Записываем ошибку
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }
        return soaprv
    }


    fun removePropertiesFromStack() : SOAPResult {
        val xml = " <RemovePropertiesFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </RemovePropertiesFromStack>"
        // The result is returned as is, with no logging.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
    }

}
