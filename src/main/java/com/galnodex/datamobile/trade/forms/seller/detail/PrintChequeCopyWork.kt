/*
 * Asks FiscalPrintService to print a copy of the current refund's cheque; with no refund or no
 * cheque number, 0 is passed.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.services.FiscalPrintService

internal suspend fun FragmentOrderRefundDetails.printChequeCopyWork() {
    val orderRefund = orderActivity.orderRefund
    val chequeNumber = orderRefund?.chequeNumber ?: 0
    FiscalPrintService.printChequeCopy(chequeNumber)
}
