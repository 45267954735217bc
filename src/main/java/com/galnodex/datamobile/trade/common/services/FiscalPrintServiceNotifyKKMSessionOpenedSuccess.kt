/*
 * Runs a server sync first, then tells the listener that the session opened.
 */
package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.interactors.sync.SyncInteractor

suspend fun notifyKKMSessionOpenedSuccess() {
    // The sync call comes first, so the listener hears only after it returns.
    SyncInteractor.instance.doServerSync()
    FiscalPrintService.onFiscalPrintListener?.onKKMSessionOpenedSuccess()
}
