/*
 * Sends a report to the service and returns its boolean answer in a SOAPResponseBoolean. The body
 * is built in a fixed order: the device serial, then the report from SOAP.getXMLObject_Report,
 * then the delivery, refund, task and order ID lists from SOAP.getXMLObject_ReportDetails. A reply
 * stream is parsed with DataLoader.getBooleanResponseQuery, and service errors go to ErrorLog.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResult

class ReportNetworkRepo  {

    fun sendReport(
            userServerID: Int,
            report: Report?,
            deliveryIDs: ArrayList<Int>?,
            deliveryRefundIDs: ArrayList<Int>?,
            deliveryTaskIDs: ArrayList<Int>?,
            orderIDs: ArrayList<Int>?,
            orderRefundIDs: ArrayList<Int>?
    ): SOAPResponseBoolean {
        // This holds only the opening tag and DeviceSN. The tag is closed after the report and
        // details are appended.
        var xml = " <SendReport xmlns=\"http://ws.datamobiletrade/\"\n" +
                ">            <DeviceSN xmlns=\"\">${Core.DeviceID}</DeviceSN>\n"

        xml += SOAP.getXMLObject_Report(userServerID, report) + "\n"
        xml += SOAP.getXMLObject_ReportDetails(deliveryIDs, deliveryRefundIDs, deliveryTaskIDs, orderIDs, orderRefundIDs) + "\n"
        xml += "            </SendReport>"

        val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
        if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
            return soaprb
        }

        // result is set from the stream before the state check, so it is filled even on ERROR_WS.
        // Without a stream it is not assigned here.
        if(soaprb.soapResult.inputStream!=null) {
            soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                ErrorLog(soaprb.soapResult.errorMessage).write()
            }
        }
        return soaprb
    }

}
