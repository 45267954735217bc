package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что процесс подключения к ККМ закончен.
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmConnected() {
    // With no listener set, the connection result is not reported anywhere.
    FiscalPrintService.onFiscalPrintListener?.onKKMConnected()
}
