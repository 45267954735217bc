/*
 * Saves an edited email unless the coroutine is flagged cancelled; only after updateOrderEmail
 * succeeds does it update the in-memory refund and the screen.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

internal suspend fun FragmentOrderRefundDetails.saveEmailFlow(email: String, isCheckout: Boolean) {
    if (!isCoroutineCanceled) {
        val success = updateOrderEmail(email)
        if (success) {
            orderActivity.orderRefund?.email = email
            setUIEmail(email)

            // With isCheckout set, checkout opens instead of the success snackbar.
            if (isCheckout) {
                showCheckout()
            } else {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
            }
        }
    }
}
