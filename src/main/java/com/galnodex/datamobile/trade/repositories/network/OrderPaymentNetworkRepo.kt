/*
 * Sends one payment line of an order to the SOAP web service and reports whether the server
 * accepted it. AddOrderPayment builds the request body and embeds the payment XML from
 * getXMLObject_OrderPayment. It then sends the body through SOAP.generateSOAPRequest and
 * SOAP.sendRequest, parses the reply as a boolean and logs the attempt with SOAP.makeBasePayLogs.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean

class OrderPaymentNetworkRepo {

    /**
     * Добавление строки оплаты
     */
    fun AddOrderPayment(orderID: Int, payment: OrderPayment): SOAPResponseBoolean {
        val objectName = "OrderPayment"
        val methodName = "Add${objectName}"

        // The order ID is sent twice: once as a top-level Order_ID and once inside the
        // OrderPayment element. Both copies come from orderID.
        val command = " <$methodName xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Order_ID xmlns=\"\">${orderID}</Order_ID>\n" +
                getXMLObject_OrderPayment(orderID, payment)+"\n" +
                "        </$methodName>"

        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        // If the response has no input stream, the method returns at once. In that case result
        // keeps the default that SOAPResponseBoolean gives it, and the payment log below is not
        // written.
        soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream ?: return soaprb)
        // The log is written after parsing and records the name of the transport state. That name
        // is null when soapState is absent.
        SOAP.makeBasePayLogs(payment, methodName, soaprb.soapResult.soapState?.name)
        return soaprb
    }

    /**
     * Преобразование объекта в строку для отправки на сервер
     */
    fun getXMLObject_OrderPayment(orderServerID: Int, orderPayment: OrderPayment?): String {
        // A null payment yields a bare <OrderPayment/> without the xmlns attribute that the full
        // element carries. Order_ID comes from orderServerID rather than from the payment. The
        // three card fields pass through escapeXml. When purchaseInformation is null, they become
        // empty elements such as <CardValue xmlns=""></CardValue>.
        return if (orderPayment == null) "<OrderPayment/>"
        else "            <OrderPayment xmlns=\"\">\n" +
                "               <Value xmlns=\"\">${orderPayment.value}</Value>\n" +
                "               <Order_ID xmlns=\"\">${orderServerID}</Order_ID>\n" +
                "               <TypePay xmlns=\"\">${orderPayment.typePay}</TypePay>\n" +
                "               <CardValue xmlns=\"\">${escapeXml(if (orderPayment.purchaseInformation != null) orderPayment.purchaseInformation!!.cardValue else "")}</CardValue>\n" +
                "               <CardHolder xmlns=\"\">${escapeXml(if (orderPayment.purchaseInformation != null) orderPayment.purchaseInformation!!.cardHolder else "")}</CardHolder>\n" +
                "               <CardTransactionID xmlns=\"\">${escapeXml(if (orderPayment.purchaseInformation != null) orderPayment.purchaseInformation!!.transactionID else "")}</CardTransactionID>\n" +
                "           </OrderPayment>\n"
    }

    /**
     * "&" is replaced first; otherwise the ampersands added by the later replacements would be
     * escaped again ("<" would become "&amp;lt;"). A null value becomes the text "null".
     */
    private fun escapeXml(value: Any?): String {
        // For example, Tom & Jerry's becomes Tom &amp; Jerry&apos;s.
        return value.toString()
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }
}
