/*
 * Posts a single refund payment to the SOAP service. addOrderRefundPayment builds the outer
 * AddOrderRefundPayment body, getXMLObjectOrderRefundPayment renders the payment as a nested
 * element, and the boolean reply is read by DataLoader and logged through SOAP.makeBasePayLogs.
 * Card text fields pass through escapeXml before insertion.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean

class OrderRefundPaymentNetworkRepo {

    fun addOrderRefundPayment(orderRefund: OrderRefund, payment: OrderRefundPayment): SOAPResponseBoolean {
            // OrderRefund_ID appears twice, once at the top level and once inside the nested
            // payment element. Both values come from orderRefund.serverID.
            val soapBody =
                " <AddOrderRefundPayment xmlns=\"http://ws.datamobiletrade/\"\n" +
                        ">            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>" +
                        "\n            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>" +
                        "\n${getXMLObjectOrderRefundPayment(orderRefund.serverID, payment)}" +
                        "\n        </AddOrderRefundPayment>"
            val soapResponse = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapBody)))
            // The result is set and the payment log written only when the reply has a stream. The
            // log uses the operation name AddOrderRefundPayment and the reply state name, which
            // may be null.
            soapResponse.soapResult.inputStream?.let { inputStream ->
                soapResponse.setResult(DataLoader.getBooleanResponseQuery(inputStream))
                SOAP.makeBasePayLogs(payment, "AddOrderRefundPayment", soapResponse.soapResult.soapState?.name)
            }
            return soapResponse
    }

    /**
     * A null payment renders as a bare self-closing OrderRefundPayment element. Otherwise the
     * method emits Value and TypePay through their string form without escaping.
     */
    private fun getXMLObjectOrderRefundPayment(mOrderRefundServerID: Int, mOrderRefundPayment: OrderRefundPayment?): String {
        // For the card fields, a null purchaseInformation or a null field makes escapeXml return
        // null. The ?: "" then turns that into an empty element instead of the text null. Because
        // escapeXml takes Any?, non-string card values are converted with toString first.
        return if(mOrderRefundPayment == null) {
            "<OrderRefundPayment/>"
        } else {
            "            <OrderRefundPayment xmlns=\"\">\n" +
                    "               <Value xmlns=\"\">${mOrderRefundPayment.value}</Value>\n" +
                    "               <OrderRefund_ID xmlns=\"\">${mOrderRefundServerID}</OrderRefund_ID>\n" +
                    "               <TypePay xmlns=\"\">${mOrderRefundPayment.typePay}</TypePay>\n" +
                    "               <CardValue xmlns=\"\">${escapeXml(mOrderRefundPayment.purchaseInformation?.cardValue) ?: ""}</CardValue>\n" +
                    "               <CardHolder xmlns=\"\">${escapeXml(mOrderRefundPayment.purchaseInformation?.cardHolder) ?: ""}</CardHolder>\n" +
                    "               <CardTransactionID xmlns=\"\">${escapeXml(mOrderRefundPayment.purchaseInformation?.transactionID) ?: ""}</CardTransactionID>\n" +
                    "           </OrderRefundPayment>\n"
        }
    }

    // Escapes XML special characters so text values are sent as element content only
    private fun escapeXml(value: Any?): String? = value
        ?.toString()
        ?.replace("&", "&amp;")
        ?.replace("<", "&lt;")
        ?.replace(">", "&gt;")
}
