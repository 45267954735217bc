/*
 * Uploads batches of GPS points to the web service under three operations that differ only in the
 * element name: general, delivery and seller stacks. Each method wraps the list XML from
 * getXMLObject_GPSStacks, which calls getXMLObject_GPSStack once per point, sends it with SOAP and
 * parses the boolean reply with DataLoader. No error is logged here, so callers read the state
 * from the returned soapResult.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean

class GPSStackNetworkRepo {
    /**
     * Returns without parsing when there is no response stream, so a failed send and a parsed
     * answer are told apart only through soapResult.
     */
    fun AddGPSStacks(gpsStacks: ArrayList<GPSStack>): SOAPResponseBoolean {
        val soapText = (" <AddGPSStacks xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                getXMLObject_GPSStacks(gpsStacks) + "\n" +
                "        </AddGPSStacks>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        return result
    }

    fun AddGPSDeliveryStack(gpsStacks: ArrayList<GPSStack>): SOAPResponseBoolean {
        val soapText = (" <AddGPSDeliveryStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                getXMLObject_GPSStacks(gpsStacks) + "\n" +
                "        </AddGPSDeliveryStack>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        return result
    }

    fun AddGPSSellerStack(gpsStacks: ArrayList<GPSStack>): SOAPResponseBoolean {
        val soapText = (" <AddGPSSellerStack xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                getXMLObject_GPSStacks(gpsStacks) + "\n" +
                "        </AddGPSSellerStack>")
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        return result
    }

    fun getXMLObject_GPSStacks(mGPSStacks: ArrayList<GPSStack>?): String {
        // A null or empty list gives the self-closing "<GPSStacks/>", so an empty batch still
        // sends a well-formed request.
        return if (mGPSStacks == null || mGPSStacks.size == 0) "<GPSStacks/>"
        else {
            var xmlText = "<GPSStacks xmlns=\"\">\n"
            for (gpsStack in mGPSStacks) {
                // Each point block already ends in a newline and another newline is appended here.
                // With two points, the output is the opening tag, then two GPSStack blocks each
                // followed by a blank line, then the closing tag.
                xmlText += getXMLObject_GPSStack(gpsStack) + "\n"
            }
            xmlText += "</GPSStacks>"
            xmlText
        }
    }


    /**
     * A null point becomes "<GPSStack/>". Fields are inserted in their toString forms with no
     * escaping, so a null ID such as orderID, if its type allows null, is sent as the text "null".
     */
    fun getXMLObject_GPSStack(mGPSStack: GPSStack?): String {
        return if (mGPSStack == null) "<GPSStack/>"
        else "            <GPSStack xmlns=\"\">\n" +
                "               <Date xmlns=\"\">${mGPSStack.date}</Date>\n" +
                "               <Latitude xmlns=\"\">${mGPSStack.latitude}</Latitude>\n" +
                "               <Longitude xmlns=\"\">${mGPSStack.longitude}</Longitude>\n" +
                "               <User_ID xmlns=\"\">${mGPSStack.userServerID}</User_ID>\n" +
                "               <Delivery_ID xmlns=\"\">${mGPSStack.deliveryID}</Delivery_ID>\n" +
                "               <DeliveryRefund_ID xmlns=\"\">${mGPSStack.deliveryRefundID}</DeliveryRefund_ID>\n" +
                "               <DeliveryTask_ID xmlns=\"\">${mGPSStack.deliveryTaskID}</DeliveryTask_ID>\n" +
                "               <Order_ID xmlns=\"\">${mGPSStack.orderID}</Order_ID>\n" +
                "               <OrderRefund_ID xmlns=\"\">${mGPSStack.orderRefundID}</OrderRefund_ID>\n" +
                "           </GPSStack>\n"
    }
}
