/*
 * Tells the listener, if one is set, that KKM status is being fetched.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun notifyKKMGettingStatus() {
    FiscalPrintService.onFiscalPrintListener?.onKKMGettingStatus()
}
