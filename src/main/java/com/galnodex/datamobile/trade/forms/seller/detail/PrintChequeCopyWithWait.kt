/*
 * Shows a wait dialog and disables the copy button while the cheque copy prints on the IO
 * dispatcher, then enables the button again.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FragmentOrderDetails.printChequeCopyWithWait() {
    val title = getString(R.string.res_checkout_printing_cheque_copy)
    showWaitDialog(title)
    btnSellerPrintChequeCopy.isEnabled = false
    withContext(Dispatchers.IO) {
        printChequeCopyInBackground()
    }
    btnSellerPrintChequeCopy.isEnabled = true
}
