package com.galnodex.datamobile.trade.common.services

import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что процесс подключения к ККМ начался.
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmConnecting() {
    // A null listener skips the connection-start notice without any error.
    FiscalPrintService.onFiscalPrintListener?.onKKMConnecting()
}
