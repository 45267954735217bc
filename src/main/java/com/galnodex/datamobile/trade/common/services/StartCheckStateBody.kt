/*
 * Runs checkQtyNotSendedDocsCoroutine and only after it returns clears isCheckThreadBusy.
 */
package com.galnodex.datamobile.trade.common.services

internal suspend fun FiscalPrintService.Companion.startCheckStateBody() {

    checkQtyNotSendedDocsCoroutine()

    // Освобождаем поток проверки
    isCheckThreadBusy = false
}
