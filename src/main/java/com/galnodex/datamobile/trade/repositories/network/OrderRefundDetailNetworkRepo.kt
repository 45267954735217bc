/*
 * Adds, updates and deletes refund detail lines on the SOAP web service. Each call wraps its
 * arguments in an element named after the operation, together with the device serial from
 * Core.deviceID. It sends this body through SOAP.generateSOAPRequest and SOAP.sendRequest and
 * parses the reply with DataLoader. The add and update bodies reuse getXMLObject_OrderRefundDetail
 * to serialize the detail, while delete sends only an ID.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseInt

class OrderRefundDetailNetworkRepo {

    /**
     * The parent refund is identified only by orderRefund.serverID, and the detail's own serverID
     * is also sent inside the detail element. The reply is parsed as an integer into
     * SOAPResponseInt. If the response has no input stream, the method returns early and result
     * keeps its default.
     */
    fun addOrderRefundDetail(
        orderRefund: OrderRefund, detail: OrderRefundDetail
    ): SOAPResponseInt {
        val objectName = "OrderRefundDetail"
        val methodName = "Add${objectName}"

        val command = " <$methodName xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <OrderRefund_ID xmlns=\"\">${orderRefund.serverID}</OrderRefund_ID>\n" +
                getXMLObject_OrderRefundDetail(detail)+"\n" +
                "        </$methodName>"

        val soapri = SOAPResponseInt(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        soapri.result = DataLoader.getIntResponseQuery(soapri.soapResult.inputStream ?: return soapri)
        return soapri
    }

    fun deleteOrderRefundDetail(refundDetailServerID: Int): SOAPResponseBoolean {
        val objectName = "OrderRefundDetail"
        val methodName = "Delete${objectName}"

        val command = " <$methodName xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <${objectName}_ID xmlns=\"\">${refundDetailServerID}</${objectName}_ID>\n" +
                "        </$methodName>"

        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        // If the input stream is missing, the method returns early and result stays at the default
        // set by SOAPResponseBoolean.
        soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream ?: return soaprb)
        return soaprb
    }

    /**
     * No separate ID argument is sent. The only identifier in the body is the ID element inside
     * the serialized detail, which is orderRefundDetail.serverID.
     */
    fun updateOrderRefundDetail(orderRefundDetail: OrderRefundDetail): SOAPResponseBoolean {
        val objectName = "OrderRefundDetail"
        val methodName = "Update${objectName}"

        val command = " <$methodName xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                getXMLObject_OrderRefundDetail(orderRefundDetail)+"\n" +
                "        </$methodName>"

        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(command)))
        soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream ?: return soaprb)
        return soaprb
    }

    fun getXMLObject_OrderRefundDetail(orderRefundDetail: OrderRefundDetail?): String {
        // A null detail gives a bare <OrderRefundDetail/> with no xmlns attribute. Field values
        // are inserted as string templates, and ArtChar_ID reads artChar.serverID from the related
        // object.
        return if (orderRefundDetail == null) "<OrderRefundDetail/>"
        else "            <OrderRefundDetail xmlns=\"\">\n" +
                "               <ID xmlns=\"\">${orderRefundDetail.serverID}</ID>\n" +
                "               <Qty xmlns=\"\">${orderRefundDetail.qty}</Qty>\n" +
                "               <Price xmlns=\"\">${orderRefundDetail.price}</Price>\n" +
                "               <ArtChar_ID xmlns=\"\">${orderRefundDetail.artChar.serverID}</ArtChar_ID>\n" +
                "           </OrderRefundDetail>\n"
    }

}
