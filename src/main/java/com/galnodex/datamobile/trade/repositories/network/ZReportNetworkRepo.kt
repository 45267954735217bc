/*
 * Sends a batch of Z reports to the service and returns its boolean answer in a
 * SOAPResponseBoolean. addZReports builds the body from getXMLObject_ReportsZ, which wraps one
 * getXMLObject_ReportZ fragment per report. When a reply stream is present,
 * DataLoader.getBooleanResponseQuery parses it, and service errors are written to ErrorLog.
 */
package com.galnodex.datamobile.trade.repositories.network

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.objects.ErrorLog
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.ZReport

class ZReportNetworkRepo  {

    /**
     * The list is not checked here, and getXMLObject_ReportsZ turns an empty list into an empty
     * ZReports element.
     */
    fun addZReports(mReportsZ: java.util.ArrayList<ZReport>): SOAPResponseBoolean {
            val xml = " <AddZReports xmlns=\"http://ws.datamobiletrade/\"\n" +
                    ">            <DeviceSN xmlns=\"\">${Core.DeviceID}</DeviceSN>\n"+
                    getXMLObject_ReportsZ(mReportsZ) + "\n           </AddZReports>"

            val soaprb = SOAPResponseBoolean(SOAP.sendRequest(SOAP.generateSOAPRequest(xml)))
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                return soaprb
            }

            // result is parsed before the state check, so it is set even on ERROR_WS. Without a
            // stream it is not assigned.
            if(soaprb.soapResult.inputStream!=null) {
                soaprb.result = DataLoader.getBooleanResponseQuery(soaprb.soapResult.inputStream)
                if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                    // Записываем ошибку
                    ErrorLog(soaprb.soapResult.errorMessage).write()
                }
            }

            return soaprb

    }

    /**
     * A null or empty list gives "<ZReports/>". Two reports give the opening tag line, each report
     * fragment followed by a newline, then "</ZReports>".
     */
    fun getXMLObject_ReportsZ(mReportsZ: java.util.ArrayList<ZReport>?): String {
        var response = ""
        if (mReportsZ != null && mReportsZ.size != 0) {
            response += "<ZReports xmlns=\"\">\n"
            for (zReport in mReportsZ) {
                response += getXMLObject_ReportZ(zReport) + "\n"
            }
            response += "</ZReports>"
        } else response += "<ZReports/>"
        return response
    }


    /**
     * A null report becomes "<ZReport/>". Otherwise seven child elements are written in a fixed
     * order, each value goes through SOAP.escapeXml, and the fragment ends with a newline.
     */
    fun getXMLObject_ReportZ(mZReport: ZReport?): String {
        var response = ""
        if (mZReport == null) response += "<ZReport/>"
        else {
            response += "            <ZReport xmlns=\"\">\n"
            response += "               <Date xmlns=\"\">" + SOAP.escapeXml(mZReport.date) + "</Date>\n"
            response += "               <KKMNumber xmlns=\"\">" + SOAP.escapeXml(mZReport.kkmNumber) + "</KKMNumber>\n"
            response += "               <SessionNumber xmlns=\"\">" + SOAP.escapeXml(mZReport.sessionNumber) + "</SessionNumber>\n"
            response += "               <ChequeQty xmlns=\"\">" + SOAP.escapeXml(mZReport.chequeQty) + "</ChequeQty>\n"
            response += "               <NotSentQty xmlns=\"\">" + SOAP.escapeXml(mZReport.notSentQty) + "</NotSentQty>\n"
            response += "               <LastSentDate xmlns=\"\">" + SOAP.escapeXml(mZReport.lastSentDate) + "</LastSentDate>\n"
            response += "               <CashierName xmlns=\"\">" + SOAP.escapeXml(mZReport.cashierName) + "</CashierName>\n"
            response += "           </ZReport>\n"
        }
        return response
    }

}
