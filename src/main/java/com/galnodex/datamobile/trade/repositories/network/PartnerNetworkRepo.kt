/*
 * Calls two partner operations on the SOAP service, each identified only by the device ID.
 * getPartners does not parse a body: it wraps the reply as SOAPResponseVoid and, on a web-service
 * error with a stream, writes the error message to the error log. removePartnersFromStack hands
 * back the SOAPResult without a wrapper.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class PartnerNetworkRepo {

    fun getPartners(): SOAPResponseVoid {
        val soapBody =
            " <GetPartners xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n        </GetPartners>"
        val soapResult = SOAPResponseVoid(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
        // A connection error returns before any logging. ERROR_WS writes an ErrorLog only when a
        // stream is present. Every other state is returned unchanged.
        if (soapResult.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) return soapResult
        else if (soapResult.soapResult.inputStream != null &&
            soapResult.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS
        ) {
                ErrorLog(soapResult.soapResult.errorMessage).write()
        }
        return soapResult
    }

    fun removePartnersFromStack(): SOAPResult {
        val soapBody =
            " <RemovePartnersFromStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                    "\n        </RemovePartnersFromStack>"
        // No wrapper or parsing is applied, so callers read the state directly from the returned
        // SOAPResult.
        return SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody))
    }

}
