package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что завершилось внесение наличных
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmCashIncomingSuccess() {
    // A null listener means the cash-in completion is silently skipped; nothing retries.
    FiscalPrintService.onFiscalPrintListener?.onKKMCashIncomingSuccess()
}
