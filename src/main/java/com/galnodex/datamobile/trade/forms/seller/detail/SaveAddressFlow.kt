/*
 * Saves an edited address unless the coroutine is flagged cancelled; the in-memory refund and the
 * screen change only after updateOrderAddress succeeds, followed by a snackbar.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

internal suspend fun FragmentOrderRefundDetails.saveAddressFlow(newText: String) {
    if (!isCoroutineCanceled) {
        val success = updateOrderAddress(newText)
        if (success) {
            orderActivity.orderRefund?.address = newText
            setUIAddress(newText)
            Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
        }
    }
}
