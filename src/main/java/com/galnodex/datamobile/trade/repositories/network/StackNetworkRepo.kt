/*
 * Fetches the server's stack data for this device, identified by Core.DeviceID, and returns it
 * wrapped in a SOAPResponseStack. Service errors are written to ErrorLog. The reply body is not
 * read here and is left on the returned object.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseStack
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class StackNetworkRepo {

    fun getStackData() : SOAPResponseStack {
        val xml = " <GetStackData xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </GetStackData>"
        // Делаем запрос с очередью сервера
        val stack = SOAPResponseStack(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        // State comes from the returned object's SOAPResult. With no connection nothing is logged.
        if (stack.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return stack
        }

        // Logging needs both a reply stream and ERROR_WS. Every other state is returned as is.
        if(stack.soapResult.inputStream!=null) {
            if (stack.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(stack.soapResult.errorMessage).write()
            }
        }

        return  stack
    }

}
