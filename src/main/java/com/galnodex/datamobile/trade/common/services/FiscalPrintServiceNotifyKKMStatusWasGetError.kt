/*
 * Forwards a status-fetch error, possibly null, to the listener if one is set.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun notifyKKMStatusWasGetError(e: Exception?) {
    FiscalPrintService.onFiscalPrintListener?.onKKMStatusWasGetError(e)
}
