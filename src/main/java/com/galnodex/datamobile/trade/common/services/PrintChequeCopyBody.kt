/*
 * Prints a copy of an already built cheque, clears the busy flag, then reports success or a copy
 * error carrying the stored error.
 */
package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.objects.ChequeData

internal suspend fun FiscalPrintService.Companion.printChequeCopyBody(chequeData: ChequeData) {
    val result = printCheckCopy(chequeData)
    setKKMIsBusy(false)
    if (result) {
        kkmListener.onKKMChequePrintingSuccess(chequeData)
    } else {
        kkmListener.onKKMChequeCopyError(error, chequeData)
    }
}
