/*
 * Saves an edited order email on the IO dispatcher; on success it shows the order's email, then
 * goes to checkout or shows a snackbar.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EmailUpdateTask(
    private val details: FragmentOrderDetails,
    private val isCheckout: Boolean,
    private val newText: String,
) {
    suspend fun run() {
        if(details.isCoroutineCanceled) return
        // Suspends until the update finishes, then resumes on the caller's dispatcher for the UI
        // calls below.
        val success = withContext(Dispatchers.IO) {
           UpdateEmailInBackground(details, newText).run()
        }
        // A failed update leaves the view unchanged and skips checkout.
        if (!success) return
        details.setUIEmail(details.orderActivity.order?.email)
        if (isCheckout) {
            details.showCheckout()
        } else {
            Utils.showSnackbar(details.getString(R.string.res_update_success))
        }
    }
}
