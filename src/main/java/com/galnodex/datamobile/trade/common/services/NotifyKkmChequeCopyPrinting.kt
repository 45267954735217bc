package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что началась печать копии чека
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmChequeCopyPrinting() {
    // With no listener set, the copy-printing start event goes nowhere.
    FiscalPrintService.onFiscalPrintListener?.onKKMChequeCopyPrinting()
}
