/*
 * Opens the session, clears the KKM busy flag, then notifies kkmListener of success.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun openSession() {
    FiscalPrintService.openSessionCoroutine()
    FiscalPrintService.setKKMIsBusy(false)
    FiscalPrintService.kkmListener.onKKMSessionOpenedSuccess()
}
