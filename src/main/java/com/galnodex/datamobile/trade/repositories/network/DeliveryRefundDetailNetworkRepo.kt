/*
 * Sends add, update and delete requests for one delivery refund detail line, and parses each
 * reply. Add and update share getXMLObjectDeliveryRefundDetail for the nested element. Add also
 * names the parent refund by its server ID, while delete sends only the detail's own ID. Add
 * parses an integer from the reply, while update and delete parse a boolean. In every case, a
 * missing response stream returns the wrapper without a result.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseInt
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail

class DeliveryRefundDetailNetworkRepo {

    /**
     * docServerId is the parent refund's server ID, so 42 is sent as <DeliveryRefund_ID
     * xmlns="">42</DeliveryRefund_ID>.
     */
    fun addDeliveryRefundDetail(detail: DeliveryRefundDetail, docServerId: Int): SOAPResponseInt {
        var xml = " <AddDeliveryRefundDetail xmlns=\"http://ws.datamobiletrade/\"\n>"
        xml += "            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n"
        xml += "            <DeliveryRefund_ID xmlns=\"\">" + docServerId + "</DeliveryRefund_ID>\n"
        //элемент
        xml += getXMLObjectDeliveryRefundDetail(detail) + "\n"
        xml += "        </AddDeliveryRefundDetail>"

        val soapr: SOAPResult = SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
        val soapri = SOAPResponseInt(soapr)
        if (soapr.inputStream == null) return soapri
        // The result is the integer that DataLoader.getIntResponseQuery reads from the reply
        // stream.
        soapri.result = DataLoader.getIntResponseQuery(soapr.inputStream)
        return soapri
    }

    /**
     * No parent refund ID is sent here; the detail is identified only by the serverID written
     * inside the nested element.
     */
    fun updateDeliveryRefundDetail(detail: DeliveryRefundDetail): SOAPResponseBoolean {
        var xml = " <UpdateDeliveryRefundDetail xmlns=\"http://ws.datamobiletrade/\"\n>"
        xml += "            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n"
        //элемент
        xml += getXMLObjectDeliveryRefundDetail(detail) + "\n"
        xml += "        </UpdateDeliveryRefundDetail>"

        val soapr: SOAPResult = SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
        val soaprb = SOAPResponseBoolean(soapr)
        if (soapr.inputStream == null) return soaprb
        soaprb.result = DataLoader.getBooleanResponseQuery(soapr.inputStream)
        return soaprb
    }

    /**
     * Only the detail's server ID is sent, so the caller needs no detail object to delete a line.
     */
    fun deleteDeliveryRefundDetail(refundDetailServerID: Int): SOAPResponseBoolean {
        var xml = " <DeleteDeliveryRefundDetail xmlns=\"http://ws.datamobiletrade/\"\n>"
        xml += "            <DeviceSN xmlns=\"\">" + Core.deviceID + "</DeviceSN>\n"
        xml += "            <DeliveryRefundDetail_ID xmlns=\"\">" + refundDetailServerID + "</DeliveryRefundDetail_ID>\n"
        xml += "        </DeleteDeliveryRefundDetail>"

        val soapr: SOAPResult = SOAP.sendRequest(SOAP.generateSOAPRequest(xml))
        val soaprb = SOAPResponseBoolean(soapr)
        if (soapr.inputStream == null) return soaprb
        soaprb.result = DataLoader.getBooleanResponseQuery(soapr.inputStream)
        return soaprb
    }

    private fun getXMLObjectDeliveryRefundDetail(deliveryRefundDetail: DeliveryRefundDetail?): String {
        // A null detail yields a bare self-closing element, without the xmlns="" attribute used
        // below.
        if (deliveryRefundDetail == null) return "<DeliveryRefundDetail/>"

        val sb = StringBuilder()
        sb.append("            <DeliveryRefundDetail xmlns=\"\">\n")

        sb.append("               <ID xmlns=\"\">")
        // serverID is written for add as well as update, taking whatever value the detail holds
        // when the request is built.
        sb.append(deliveryRefundDetail.serverID)
        sb.append("</ID>\n")

        sb.append("               <Qty xmlns=\"\">")
        sb.append(deliveryRefundDetail.qty)
        sb.append("</Qty>\n")

        sb.append("               <Price xmlns=\"\">")
        sb.append(deliveryRefundDetail.price)
        sb.append("</Price>\n")

        sb.append("               <SumOfSale xmlns=\"\">")
        sb.append(deliveryRefundDetail.sumOfSale)
        sb.append("</SumOfSale>\n")

        sb.append("               <NDS xmlns=\"\">")
        sb.append(deliveryRefundDetail.nds)
        sb.append("</NDS>\n")

        sb.append("               <ArtChar_ID xmlns=\"\">")
        // The linked article characteristic is sent by its serverID alone, not as a nested
        // element.
        sb.append(deliveryRefundDetail.artChar.serverID)
        sb.append("</ArtChar_ID>\n")

        sb.append("           </DeliveryRefundDetail>\n")

        return sb.toString()
    }

}
