/*
 * Builds SOAP request bodies for recording a payment against a delivery refund, sends them through
 * SOAP and reads back a boolean answer. addDeliveryRefundPayment assembles the envelope text and
 * embeds the payment element produced by getXMLObjectDeliveryRefundPayment, whose free-text card
 * fields pass through escapeXml. Once a response stream comes back, DataLoader parses it and
 * SOAP.makeBasePayLogs records the call.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean

class DeliveryRefundPaymentNetworkRepo {
    fun addDeliveryRefundPayment(deliveryRefund: DeliveryRefund, payment: DeliveryRefundPayment): SOAPResponseBoolean {
        // The opening tag's closing bracket sits at the start of the next line, which is still
        // well-formed because whitespace may come before the bracket. The refund's serverID is
        // written twice: once here and once inside the payment element.
        val soapText = (" <AddDeliveryRefundPayment xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <DeliveryRefund_ID xmlns=\"\">${deliveryRefund.serverID}</DeliveryRefund_ID>\n" +
                getXMLObjectDeliveryRefundPayment(deliveryRefund.serverID, payment) + "\n" +
                "        </AddDeliveryRefundPayment>"
                )
        val result = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapText)))
        // With no response stream, the result goes back with its result field as constructed, and
        // no pay log is made.
        if (result.soapResult.inputStream == null) return result
        result.result = DataLoader.getBooleanResponseQuery(result.soapResult.inputStream)
        // The pay log is written only after a stream came back, and the state name is passed as
        // null when soapState is null.
        SOAP.makeBasePayLogs(payment, "AddDeliveryRefundPayment", result.soapResult.soapState?.name)
        return result
    }

    /**
     * Without purchaseInformation, CardValue, CardHolder and CardTransactionID are sent as empty
     * elements, since escapeXml of an empty string is empty. CardValue is inserted as it is, while
     * the other two are escaped.
     */
    private fun getXMLObjectDeliveryRefundPayment(deliveryRefundServerID: Int, deliveryRefundPayment: DeliveryRefundPayment?): String {
        return if (deliveryRefundPayment == null) {
            "<DeliveryRefundPayment/>"
        } else {
            "            <DeliveryRefundPayment xmlns=\"\">\n" +
                    "               <Value xmlns=\"\">${deliveryRefundPayment.value}</Value>\n" +
                    "               <DeliveryRefund_ID xmlns=\"\">${deliveryRefundServerID}</DeliveryRefund_ID>\n" +
                    "               <TypePay xmlns=\"\">${deliveryRefundPayment.typePay}</TypePay>\n" +
                    "               <CardValue xmlns=\"\">${if (deliveryRefundPayment.purchaseInformation != null) deliveryRefundPayment.purchaseInformation!!.cardValue else ""}</CardValue>\n" +
                    "               <CardHolder xmlns=\"\">${escapeXml(if (deliveryRefundPayment.purchaseInformation != null) deliveryRefundPayment.purchaseInformation!!.cardHolder else "")}</CardHolder>\n" +
                    "               <CardTransactionID xmlns=\"\">${escapeXml(if (deliveryRefundPayment.purchaseInformation != null) deliveryRefundPayment.purchaseInformation!!.transactionID else "")}</CardTransactionID>\n" +
                    "           </DeliveryRefundPayment>\n"
        }
    }

    /**
     * Ampersand is replaced first so the entities added after it are not escaped again. For
     * example, "a<b" becomes "a&lt;b" rather than "a&amp;lt;b". A null value becomes the text
     * "null".
     */
    private fun escapeXml(value: Any?): String {
        return value.toString()
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }
}
