package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что началась печать чека
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmChequePrinting() {
    // A null listener means the cheque-printing start is not reported.
    FiscalPrintService.onFiscalPrintListener?.onKKMChequePrinting()
}
