/*
 * Runs report printing of the given type on the IO dispatcher. Once it returns, it clears the busy
 * flag and signals success.
 */
package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FiscalPrintService.Companion.printReportBody(typeReport: Int) {
    withContext(Dispatchers.IO) { printReportCoroutine(typeReport) }
    setKKMIsBusy(false)
    kkmListener.onKKMReportPrinteredSuccess()
}
