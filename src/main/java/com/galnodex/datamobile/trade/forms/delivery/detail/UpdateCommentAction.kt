/*
 * Saves the new comment and, only when the view model accepts it, updates the shown comment and
 * confirms.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun FragmentTaskDetails.updateCommentAction(newText: String) {
    if (viewModel.updateDeliveryComment(newText)) {
        setUIComment(newText)
        Utils.showSnackbar(getString(R.string.res_update_success))
    }
}
