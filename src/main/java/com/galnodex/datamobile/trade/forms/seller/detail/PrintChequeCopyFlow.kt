/*
 * Prints a refund cheque copy: shows a waiting message, disables the print button, runs the print
 * work on the IO dispatcher, then re-enables the button after that work returns.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FragmentOrderRefundDetails.printChequeCopyFlow() {
    //показать диалог с сообщением
    showWaitDialog(Utils.getResourcesString(R.string.res_checkout_printing_cheque_copy))
    btnSellerRefundPrintChequeCopy.isEnabled = false
    withContext(Dispatchers.IO) {
        printChequeCopyWork()
    }
    btnSellerRefundPrintChequeCopy.isEnabled = true
}
