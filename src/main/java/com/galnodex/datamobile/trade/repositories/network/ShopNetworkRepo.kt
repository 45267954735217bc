/*
 * Two stateless SOAP calls for shops, each sending only the device serial from Core.DeviceID.
 * getShops returns the reply as a SOAPResponseVoid and logs service errors, while
 * removeShopsFromStack returns the raw SOAPResult.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class ShopNetworkRepo {

    fun getShops():SOAPResponseVoid {
        val xml = " <GetShops xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </GetShops>"

        val soaprv = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        // A connection error leaves no reply, so nothing is logged.
        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        // ERROR_WS is written to ErrorLog only if a reply stream is present.
        if(soaprv.soapResult.inputStream!=null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }
        return soaprv
    }

    fun removeShopsFromStack():SOAPResult{
        val xml = " <RemoveShopsFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </RemoveShopsFromStack>"
        // Unlike getShops, this returns without a state check or logging.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
    }

}
