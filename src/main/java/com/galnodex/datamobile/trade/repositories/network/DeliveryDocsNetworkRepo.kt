/*
 * Builds SOAP calls for delivery documents that are keyed to this device, and sends each one
 * through SOAP.generateSOAPRequest and SOAP.sendRequest. Every body carries Core.deviceID as
 * DeviceSN. Only the fetch also sends a user ID and hands back the reply; the three removal calls
 * drop theirs.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import java.io.IOException

/**
 * Fetches this device's delivery documents for the given user. The caller clears the three
 * server-side stacks for the device once it has stored the answer.
 */
class DeliveryDocsNetworkRepo {

    @Throws(IOException::class)
    fun getDeviceDeliveryDocs(userServerID: Int): SOAPResponseVoid {
        // The newline inside the start tag, before the closing >, is whitespace that XML allows
        // there. userServerID is an Int, so it needs no escaping.
        val soap = " <GetDeviceDeliveryDocs xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <User_ID xmlns=\"\">${userServerID}</User_ID>\n" +
                "        </GetDeviceDeliveryDocs>"
        val request = SOAP.generateSOAPRequest(soap)
        val result = SOAP.sendRequest(request)
        // The reply is wrapped without checking its state or reading its stream, so callers must
        // parse and check it themselves.
        val soapResponse = SOAPResponseVoid(result)
        return soapResponse
    }

    fun removeDeliveriesFromStack() {
        val soap = " <RemoveDeliveriesFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </RemoveDeliveriesFromStack>"
        val request = SOAP.generateSOAPRequest(soap)
        // The result is discarded, so the caller gets no sign of whether the stack was cleared;
        // the same holds for the two methods below.
        SOAP.sendRequest(request)
    }

    fun removeDeliveryRefundsFromStack() {
        val soap = " <RemoveDeliveryRefundsFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </RemoveDeliveryRefundsFromStack>"
        val request = SOAP.generateSOAPRequest(soap)
        SOAP.sendRequest(request)
    }

    fun removeDeliveryTasksFromStack() {
        val soap = " <RemoveDeliveryTasksFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </RemoveDeliveryTasksFromStack>"
        val request = SOAP.generateSOAPRequest(soap)
        SOAP.sendRequest(request)
    }
}
