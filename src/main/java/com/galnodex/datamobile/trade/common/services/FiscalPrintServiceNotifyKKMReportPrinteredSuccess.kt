/*
 * Tells the listener, if one is set, that a report printed successfully.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun notifyKKMReportPrinteredSuccess() {
    FiscalPrintService.onFiscalPrintListener?.onKKMReportPrinteredSuccess()
}
