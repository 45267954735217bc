/*
 * Saves an edited order comment on the IO dispatcher; on success it shows the order's comment,
 * then goes to checkout or shows a snackbar, per isCheckout.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentUpdateTask(
    private val details: FragmentOrderDetails,
    private val isCheckout: Boolean,
    private val newText: String,
) {
    suspend fun run() {
        if(details.isCoroutineCanceled) return
        // Suspends until the update finishes, then resumes on the caller's dispatcher for the UI
        // calls below.
        val success = withContext(Dispatchers.IO) {
           UpdateCommentInBackground(details, newText).run()
        }
        // A failed update leaves the view unchanged and skips checkout.
        if (!success) return
        details.setUIComment(details.orderActivity.order?.comment)
        if (isCheckout) {
            details.showCheckout()
        } else {
            Utils.showSnackbar(details.getString(R.string.res_update_success))
        }
    }
}
