/*
 * Disconnects from the KKM, clears its busy flag, then tells the listener.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun startDisconnectFromKKM() {
    FiscalPrintService.disconnectToKKM()
    FiscalPrintService.KKMIsBusy = false
    FiscalPrintService.kkmListener.onKKMDisconnected()
}
