/*
 * Passes the slip cancel result and the slip data, which may be null, to the listener if one is
 * set.
 */
package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.objects.SlipData

suspend fun notifyKKMSlipPrintingCancel(isSuccess: Boolean, slipData: SlipData?) {
    FiscalPrintService.onFiscalPrintListener?.onKKMSlipPrintingCancel(
        isSuccess,
        slipData,
    )
}
