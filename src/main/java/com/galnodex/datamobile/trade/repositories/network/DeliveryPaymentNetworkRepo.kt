/*
 * Builds the AddDeliveryPayment SOAP body for one payment on a delivery, sends it and turns the
 * reply into a boolean result. addDeliveryPayment writes the outer elements and leaves the nested
 * DeliveryPayment element to getXMLObjectDeliveryPayment. It then passes the fragment through
 * SOAP.generateSOAPRequest and SOAP.sendRequest. Whether the SOAPResult holds a response stream
 * decides two things: whether a result is parsed, and whether a payment log entry is written.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class DeliveryPaymentNetworkRepo {

    fun addDeliveryPayment(deliveryID: Int, payment: DeliveryPayment): SOAPResponseBoolean {
        var xml = " <AddDeliveryPayment xmlns=\"http://ws.datamobiletrade/\"\n>"
        // The device serial is read from Core.deviceID each time a request is built, so its
        // current value goes into every call.
        xml += "            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n"
        xml += "            <Delivery_ID xmlns=\"\">" + deliveryID + "</Delivery_ID>\n"
        //элемент
        xml += this.getXMLObjectDeliveryPayment(payment) + "\n"
        xml += "        </AddDeliveryPayment>"

        val soapr: SOAPResult = SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
        val soaprb = SOAPResponseBoolean(soapr)
        // With no response stream the wrapper is returned with its result unset, and no payment
        // log entry is made.
        if (soapr.inputStream == null) return soaprb
        soaprb.result = DataLoader.getBooleanResponseQuery(soapr.inputStream)
        // Logging happens only after a stream was parsed. soapState is read with a safe call, so
        // the state name passed in may be null.
        SOAP.makeBasePayLogs(payment, "AddDeliveryPayment", soapr.soapState?.name)
        return soaprb
    }

    private fun getXMLObjectDeliveryPayment(deliveryPayment: DeliveryPayment?): String {
        // A null payment gives a bare self-closing element, without the xmlns="" attribute that
        // the filled element carries.
        if (deliveryPayment == null) return "<DeliveryPayment/>"

        val sb = StringBuilder()
        sb.append("            <DeliveryPayment xmlns=\"\">\n")
        sb.append("               <Value xmlns=\"\">")
        sb.append(deliveryPayment.value)
        sb.append("</Value>\n")

        // This inner Delivery_ID comes from the payment's docID, separate from the deliveryID sent in
        // the outer element.
        sb.append("               <Delivery_ID xmlns=\"\">")
        sb.append(deliveryPayment.docID)
        sb.append("</Delivery_ID>\n")

        sb.append("               <TypePay xmlns=\"\">")
        sb.append(deliveryPayment.typePay)
        sb.append("</TypePay>\n")

        sb.append("               <CardValue xmlns=\"\">")
        // Without purchaseInformation, each of the three card elements is written empty, for
        // example <CardValue xmlns=""></CardValue>.
        val cardValue = if (deliveryPayment.purchaseInformation != null) {
            deliveryPayment.purchaseInformation!!.cardValue
        } else ""
        sb.append(cardValue)
        sb.append("</CardValue>\n")

        sb.append("               <CardHolder xmlns=\"\">")
        val cardHolder = if (deliveryPayment.purchaseInformation != null) {
            deliveryPayment.purchaseInformation!!.cardHolder
        } else ""
        sb.append(cardHolder)
        sb.append("</CardHolder>\n")

        sb.append("               <CardTransactionID xmlns=\"\">")
        val trId = if (deliveryPayment.purchaseInformation != null) {
            deliveryPayment.purchaseInformation!!.transactionID
        } else ""
        sb.append(trId)
        sb.append("</CardTransactionID>\n")

        sb.append("               <IsPrepayed xmlns=\"\">")
        sb.append(deliveryPayment.isPrepayed)
        sb.append("</IsPrepayed>\n")

        sb.append("           </DeliveryPayment>\n")

        return sb.toString()
    }
}
