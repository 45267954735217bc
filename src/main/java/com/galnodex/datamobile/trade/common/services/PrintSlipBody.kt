/*
 * Prints slips, clears the busy flag, and passes the print result with the slip data to
 * onKKMSlipPrintingCancel.
 */
package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.objects.SlipData

internal suspend fun FiscalPrintService.Companion.printSlipBody(slipData: SlipData?) {
    val result = printSlipCoroutine(slipData)
    setKKMIsBusy(false)
    kkmListener.onKKMSlipPrintingCancel(result, slipData)
}
