package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что завершилось изъятие наличных
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmCashOutcomingSuccess() {
    // A null listener skips this cash-out completion notice without any error.
    FiscalPrintService.onFiscalPrintListener?.onKKMCashOutcomingSuccess()
}
