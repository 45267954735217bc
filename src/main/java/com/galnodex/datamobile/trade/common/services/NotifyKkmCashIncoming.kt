package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что началось внесение наличных
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmCashIncoming() {
    // With no listener set, the cash-in start event is dropped and not queued.
    FiscalPrintService.onFiscalPrintListener?.onKKMCashIncoming()
}
