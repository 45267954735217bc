/*
 * Prints a copy of the current order's cheque, passing 0 when there is no order or cheque number.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.services.FiscalPrintService

suspend fun FragmentOrderDetails.printChequeCopyInBackground() {
    val chequeNumber = orderActivity.order?.chequeNumber ?: 0
    FiscalPrintService.printChequeCopy(chequeNumber)
}
