/*
 * Passes fetched KKM data, which may be null, to the listener if one is set.
 */
package com.galnodex.datamobile.trade.common.services

import com.galnodex.datamobile.trade.common.objects.KKMData

suspend fun notifyKKMStatusWasGetSuccess(data: KKMData?) {
    FiscalPrintService.onFiscalPrintListener?.onKKMStatusWasGetSuccess(data)
}
