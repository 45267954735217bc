/*
 * Adds, updates and deletes order detail lines on the trade SOAP web service. Every method follows
 * the same sequence: build an XML body starting with the device serial from Core.deviceID, wrap it
 * with SOAP.generateSOAPRequest and send it with SOAP.sendRequest. It then parses the reply stream
 * with DataLoader into an Int or Boolean result, but only if a stream is present. Adding sends the
 * full detail through the private serializer, while updating sends only the ID, quantity and
 * price.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseInt

class OrderDetailNetworkRepo {

    /**
     * Order_ID sits beside the nested OrderDetail element. The integer parsed by
     * getIntResponseQuery becomes result, and result is left unset when the reply has no stream.
     */
    fun addOrderDetail(orderID: Int, detail: OrderDetail): SOAPResponseInt {

        val soapQuery = " <AddOrderDetail xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <Order_ID xmlns=\"\">${orderID}</Order_ID>\n" +
                getXMLObjectOrderDetail(detail) + "\n" +
                "        </AddOrderDetail>"

        val response = SOAPResponseInt(SOAP.sendRequest(SOAP.generateSOAPRequest(soapQuery)))

        response.soapResult.inputStream?.let {
            response.result = DataLoader.getIntResponseQuery(it)
        }

        return response
    }

    /**
     * Only serverID, qty and price are sent, so this call does not transmit the detail's artChar.
     */
    fun updateOrderDetail(detail: OrderDetail): SOAPResponseBoolean {
        val soapQuery = " <UpdateOrderDetail xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <OrderDetail_ID xmlns=\"\">${detail.serverID}</OrderDetail_ID>\n" +
                "            <Qty xmlns=\"\">${detail.qty}</Qty>\n" +
                "            <Price xmlns=\"\">${detail.price}</Price>\n" +
                "        </UpdateOrderDetail>"

        val response = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapQuery)))

        response.soapResult.inputStream?.let {
            response.result = DataLoader.getBooleanResponseQuery(it)
        }
        return response
    }

    /**
     * Takes the server-side ID of the detail. The Boolean parsed from the reply is stored only
     * when an input stream is present.
     */
    fun deleteOrderDetail(orderDetailID : Int): SOAPResponseBoolean {

        val soapQuery = " <DeleteOrderDetail xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.deviceID}</DeviceSN>\n" +
                "            <OrderDetail_ID xmlns=\"\">$orderDetailID</OrderDetail_ID>\n" +
                "        </DeleteOrderDetail>"
        var response = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapQuery)))
        response.soapResult.inputStream?.let {
            response.result = DataLoader.getBooleanResponseQuery(it)
        }

        return response
    }

    /**
     * Builds the OrderDetail XML fragment used by addOrderDetail. A null detail gives a
     * self-closing element with no xmlns. Otherwise artChar.serverID is read directly, with no 0
     * fallback of the kind the complex-detail serializer uses.
     */
    private fun getXMLObjectOrderDetail(orderDetail: OrderDetail?): String {
        return if (orderDetail == null) "<OrderDetail/>" else {
            "            <OrderDetail xmlns=\"\">\n" +
                    "               <ID xmlns=\"\">${orderDetail.serverID}</ID>\n" +
                    "               <Qty xmlns=\"\">${orderDetail.qty}</Qty>\n" +
                    "               <Price xmlns=\"\">${orderDetail.price}</Price>\n" +
                    "               <ArtChar_ID xmlns=\"\">${orderDetail.artChar.serverID}</ArtChar_ID>\n" +
                    "           </OrderDetail>\n"
        }
    }

}
