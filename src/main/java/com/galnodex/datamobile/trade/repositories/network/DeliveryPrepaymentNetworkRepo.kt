/*
 * Sends AddDeliveryPrepayment for a user and an amount, and reports the server's boolean reply.
 * Unlike the payment request, it builds no nested object and writes no payment log.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class DeliveryPrepaymentNetworkRepo {

    fun addDeliveryPrepayment(userID: Int, value: Double): SOAPResponseBoolean {
        var xml = " <AddDeliveryPrepayment xmlns=\"http://ws.datamobiletrade/\"\n>"
        xml += "            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n"
        xml += "            <User_ID xmlns=\"\">" + userID + "</User_ID>\n"
        // The Double is concatenated using Kotlin's toString, so 150.0 is sent as <Value
        // xmlns="">150.0</Value>.
        xml += "            <Value xmlns=\"\">" + value + "</Value>\n"
        xml += "        </AddDeliveryPrepayment>"

        val soapr: SOAPResult = SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
        val soaprb = SOAPResponseBoolean(soapr)
        // With no response stream the wrapper is returned without a parsed result.
        if (soapr.inputStream == null) return soaprb
        soaprb.result = DataLoader.getBooleanResponseQuery(soapr.inputStream)
        return soaprb
    }
}
