package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseVoid
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import java.io.IOException

/**
 * Fetches this device's delivery documents for the given user. On a usable answer it then clears
 * three server-side stacks for the device.
 */
class DeliveryDocsNetworkRepo {

    @Throws(IOException::class)
    fun getDeviceDeliveryDocs(userServerID: Int): SOAPResponseVoid {
        val soap = " <GetDeviceDeliveryDocs xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <User_ID xmlns=\"\">${userServerID}</User_ID>\n" +
                "        </GetDeviceDeliveryDocs>"
        val request = SOAP.generateSOAPRequest(soap)
        val result = SOAP.sendRequest(request)
        val soapResponse = SOAPResponseVoid(result)
        // On a connection error the response returns at once and no removal request is sent.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soapResponse
        } else if (soapResponse.soapResult.soapState != SOAPResult.SOAPState.ERROR_WS && soapResponse.soapResult.inputStream != null) {
            // The three removal results are ignored. The fetch response is returned the same way
            // whether they succeed or fail.
            removeDeliveriesFromStack()
            removeDeliveryRefundsFromStack()
            removeDeliveryTasksFromStack()
        }
        return soapResponse
    }

    /**
     * Sends only the device serial number, with no user or document ID.
     */
    private fun removeDeliveriesFromStack() {
        val soap = " <RemoveDeliveriesFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </RemoveDeliveriesFromStack>"
        val request = SOAP.generateSOAPRequest(soap)
        SOAP.sendRequest(request)
    }

    private fun removeDeliveryRefundsFromStack() {
        val soap = " <RemoveDeliveryRefundsFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </RemoveDeliveryRefundsFromStack>"
        val request = SOAP.generateSOAPRequest(soap)
        SOAP.sendRequest(request)
    }

    private fun removeDeliveryTasksFromStack() {
        val soap = " <RemoveDeliveryTasksFromStack xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "        </RemoveDeliveryTasksFromStack>"
        val request = SOAP.generateSOAPRequest(soap)
        SOAP.sendRequest(request)
    }
}
