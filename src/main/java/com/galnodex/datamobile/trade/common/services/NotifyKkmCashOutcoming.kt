package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что началось изъятие наличных
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmCashOutcoming() {
    // With no listener set, the cash-out start event is simply lost.
    FiscalPrintService.onFiscalPrintListener?.onKKMCashOutcoming()
}
