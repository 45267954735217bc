/*
 * Signals slip printing to the listener; nothing happens when none is set.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun notifyKKMSlipPrinting() {
    FiscalPrintService.onFiscalPrintListener?.onKKMSlipPrinting()
}
