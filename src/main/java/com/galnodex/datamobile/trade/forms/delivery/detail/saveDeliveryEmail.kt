/*
 * Saves the delivery email through the view model and, only if the update succeeds, shows the new
 * email on screen.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun FragmentDeliveryDetails.applyEmail(
    newText: String,
    checkout: Boolean,
) {
    if (viewModel.updateDeliveryEmail(newText)) {
        setUIEmail(newText)
        // When checkout is true, the checkout step is shown instead of the success snackbar.
        if (checkout) showCheckout()
        else {
            Utils.showSnackbar(getString(R.string.res_update_success))
        }
    }
}
