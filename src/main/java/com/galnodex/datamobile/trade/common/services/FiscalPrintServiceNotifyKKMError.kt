/*
 * Forwards a KKM error, possibly null, to the listener if one is set.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun notifyKKMError(e: Exception?) {
    FiscalPrintService.onFiscalPrintListener?.onKKMError(e)
}
