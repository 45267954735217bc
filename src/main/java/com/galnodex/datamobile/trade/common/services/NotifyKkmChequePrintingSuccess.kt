package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.objects.ChequeData
import kotlinx.coroutines.CoroutineScope

/**
 * Сообщает слушателю о том, что печать чека успешно завершена
 *
 * Вызов происходит через global listener - onFiscalPrintListener
 */
internal suspend fun CoroutineScope.notifyKkmChequePrintingSuccess(chequeData: ChequeData?) {
    // The same chequeData reference goes to the listener; with no listener, nothing is reported.
    FiscalPrintService.onFiscalPrintListener?.onKKMChequePrintingSuccess(chequeData)
}
