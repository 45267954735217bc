package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.objects.ChequeData
import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что произошла ошибка при печати копии чека
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmChequeCopyError(e: Exception?, chequeData: ChequeData?) {
    // The exception is only handed to the listener, never rethrown here; with no listener it
    // disappears.
    FiscalPrintService.onFiscalPrintListener?.onKKMChequeCopyError(e, chequeData)
}
