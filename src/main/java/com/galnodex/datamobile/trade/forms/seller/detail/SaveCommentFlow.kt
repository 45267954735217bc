/*
 * Saves an edited refund comment; only after updateOrderRefundComment succeeds does it update the
 * in-memory refund and the screen.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

internal suspend fun FragmentOrderRefundDetails.saveCommentFlow(newText: String, isCheckout: Boolean) {
    val success = updateOrderRefundComment(newText)
    if (success) {
        orderActivity.orderRefund?.comment = newText
        setUIComment(newText)

        // With isCheckout set, checkout opens instead of the success snackbar.
        if (isCheckout) {
            showCheckout()
        } else {
            Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
        }
    }
}
