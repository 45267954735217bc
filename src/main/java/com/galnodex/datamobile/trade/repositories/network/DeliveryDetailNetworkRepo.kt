/*
 * Sends delivery-detail cancellations to the web service and reads back the server's answer.
 * CancelDeliveryDetail builds its XML body line by line from two DeliveryDetail objects and parses
 * an int from the response. RecancelDeliveryDetail sends a single ID and parses a boolean. In both
 * methods the result is parsed only when a response stream arrived, so a failed call returns a
 * response whose result this code never set.
 */
package com.galnodex.datamobile.trade.repositories.network

import android.text.TextUtils
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseInt
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

class DeliveryDetailNetworkRepo {
    /**
     * The server ID comes from parentDetail, while the quantity, reason and comment come from
     * deliveryDetail. The caller therefore passes the stored parent line and a second object that
     * holds the cancel values. For example, a parent with serverID 10 and a detail with
     * qtyCanceled 2 sends 10 and 2.
     */
    fun CancelDeliveryDetail(
        parentDetail: DeliveryDetail,
        deliveryDetail: DeliveryDetail
    ): SOAPResponseInt {
        var sData = " <CancelDeliveryDetail xmlns=\"http://ws.datamobiletrade/\"\n>"
        sData += "            <DeviceSN xmlns=\"\">" + Core.getDeviceID() + "</DeviceSN>\n"
        sData += "            <DeliveryDetail_ID xmlns=\"\">" + parentDetail.serverID + "</DeliveryDetail_ID>\n"
        sData += "            <QtyCanceled xmlns=\"\">" + deliveryDetail.qtyCanceled + "</QtyCanceled>\n"
        sData += "            <DeliveryReasonCancel_ID xmlns=\"\">" + deliveryDetail.deliveryReasonCancel?.serverID + "</DeliveryReasonCancel_ID>\n"
        // The free-text comment is escaped so it cannot alter the XML request body
        sData += "            <CommentCancel xmlns=\"\">" + deliveryDetail.commentCancel?.let { TextUtils.htmlEncode(it) } + "</CommentCancel>\n"
        sData += "        </CancelDeliveryDetail>"

        val request = SOAP.generateSOAPRequest(sData)
        val soapri = SOAPResponseInt(SOAP.sendRequest(request))

        if (soapri.soapResult.inputStream != null) {
            soapri.result = DataLoader.getIntResponseQuery(soapri.soapResult.inputStream!!)
        }

        return soapri
    }

    /**
     * stackKeyID is placed in the DeliveryDetail_ID element. It is an Int, so it is interpolated
     * without escaping.
     */
    fun RecancelDeliveryDetail(stackKeyID: Int): SOAPResponseBoolean {
        val sData = " <RecancelDeliveryDetail xmlns=\"http://ws.datamobiletrade/\"\n>" +
                "            <DeviceSN xmlns=\"\">${Core.getDeviceID()}</DeviceSN>\n" +
                "            <DeliveryDetail_ID xmlns=\"\">$stackKeyID</DeliveryDetail_ID>\n" +
                "        </RecancelDeliveryDetail>"

        val request = SOAP.generateSOAPRequest(sData)
        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(request))

        if (soaprb.soapResult.inputStream != null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream!!)
        }

        return soaprb
    }
}
