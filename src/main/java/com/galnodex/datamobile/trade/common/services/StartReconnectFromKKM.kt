/*
 * Reconnects to the KKM, then clears its busy flag.
 */
package com.galnodex.datamobile.trade.common.services

suspend fun startReconnectFromKKM() {
    FiscalPrintService.reconnectToKKM()
    FiscalPrintService.KKMIsBusy = false
}
