/*
 * Saves the delivery comment unless isCoroutineCanceled is set, and on a successful update shows
 * the new text and a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun FragmentDeliveryDetails.applyComment(newText: String) {
    if (!isCoroutineCanceled) {
        if (viewModel.updateDeliveryComment(newText)) {
            setUIComment(newText)
            Utils.showSnackbar(getString(R.string.res_update_success))
        }
    }
}
