/*
 * Two stateless SOAP calls for prices, keyed by the device serial in Core.DeviceID. getPrices
 * returns the reply wrapped in a SOAPResponseVoid and logs service errors, while
 * removePricesFromStack hands back the bare SOAPResult.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class PriceNetworkRepo {

    fun getPrices():SOAPResponseVoid {
        // Запрашиваем цены
        val xml = " <GetPrices xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </GetPrices>"

        val soaprv = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        // A connection failure has no reply body, so it is returned without logging.
        if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprv
        }

        // ERROR_WS is logged through ErrorLog only when a reply stream came back.
        if(soaprv.soapResult.inputStream!=null) {
            if (soaprv.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprv.soapResult.errorMessage).write()
            }
        }
        return soaprv
    }

    fun removePricesFromStack():SOAPResult{
        val xml = " <RemovePricesFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.DeviceID + "</DeviceSN>\n" +
                "        </RemovePricesFromStack>"
        // This call gets no state check and no logging.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
    }

}
