/*
 * Sends additions and deletions of order complex details to the trade SOAP web service. Each call
 * builds an XML body that starts with the device serial from Core.deviceID, wraps it with
 * SOAP.generateSOAPRequest and sends it with SOAP.sendRequest. Only when the reply carries an
 * input stream is it parsed by DataLoader into the typed response's result.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseInt

class OrderComplexDetailNetworkRepo {




    /**
     * Returns the response even when no stream came back. In that case this method leaves result
     * unset, so callers should look at soapResult before relying on result.
     */
    fun AddOrderComplexDetail(orderDetailID: Int, complexDetail: OrderComplexDetail): SOAPResponseInt {

        // orderDetailID travels inside the nested OrderComplexDetail element rather than beside
        // DeviceSN. AddOrderDetail, by contrast, sends Order_ID at the top level of its body.
        val soapQuery = " <AddOrderComplexDetail xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n" +
                getXMLObject_OrderComplexDetail(complexDetail, orderDetailID) + "\n" +
                "        </AddOrderComplexDetail>"

        val response = SOAPResponseInt(SOAP.sendRequest(SOAP.generateSOAPRequest(soapQuery)))

        response.soapResult.inputStream?.let {
            response.result = DataLoader.getIntResponseQuery(it)
        }

        return response
    }

    fun DeleteOrderComplexDetail(orderDetailServerID: Int): SOAPResponseBoolean {
        // Sends the server-side ID as OrderComplexDetail_ID. The Boolean from
        // getBooleanResponseQuery is stored only when the reply has an input stream.
        val soapQuery = " <DeleteOrderComplexDetail xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n" +
                "            <OrderComplexDetail_ID xmlns=\"\">" + orderDetailServerID + "</OrderComplexDetail_ID>\n" +
                "        </DeleteOrderComplexDetail>"

        val response = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(soapQuery)))

        response.soapResult.inputStream?.let {
            response.result = DataLoader.getBooleanResponseQuery(it)
        }

        return response
    }




    /**
     * Serializes a complex detail as an XML fragment. A null detail yields a self-closing element
     * with no xmlns attribute. A missing complexArtChar, artChar or parentArtChar each falls back
     * to 0, so a detail with no complexArtChar sends ID, ArtChar_ID and Parent_ID all as 0. Values
     * are inserted through string templates, so the service receives their toString form.
     */
    fun getXMLObject_OrderComplexDetail(
        complexDetail: OrderComplexDetail?,
        orderDetailID: Int
    ): String {
        return if (complexDetail == null) "<OrderComplexDetail/>" else {
            "            <OrderComplexDetail xmlns=\"\">\n" +
                    "               <ID xmlns=\"\">" + complexDetail.serverID + "</ID>\n" +
                    "               <Qty xmlns=\"\">${complexDetail.qty}</Qty>\n" +
                    "                <OrderDetail_ID xmlns=\"\">${orderDetailID}</OrderDetail_ID>\n" +
                    "               <ComplexArtChar xmlns=\"\">\n" +
                    "                   <ID xmlns=\"\">${complexDetail.complexArtChar?.serverID ?: 0}</ID>\n" +
                    "                   <ArtChar_ID xmlns=\"\">${complexDetail.complexArtChar?.artChar?.serverID ?: 0}</ArtChar_ID>\n" +
                    "                   <Parent_ID xmlns=\"\">${complexDetail.complexArtChar?.parentArtChar?.serverID ?: 0}</Parent_ID>\n" +
                    "               </ComplexArtChar>\n" +
                    "           </OrderComplexDetail>\n"
        }
    }

}
