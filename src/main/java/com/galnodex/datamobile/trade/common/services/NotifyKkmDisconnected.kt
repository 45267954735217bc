package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что процесс отключения от ККМ завершён.
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmDisconnected() {
    // With no listener set, the disconnect completion is silently dropped.
    FiscalPrintService.onFiscalPrintListener?.onKKMDisconnected()
}
