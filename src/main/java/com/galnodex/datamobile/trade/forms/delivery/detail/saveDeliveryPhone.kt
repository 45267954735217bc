/*
 * Formats the number with toPhoneNumber and saves it, then on success refreshes the phone list and
 * either opens checkout or shows a snackbar.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun FragmentDeliveryDetails.applyPhone(
    phoneNumber: String,
    checkout: Boolean,
) {
    if (viewModel.updateDeliveryPhone(phoneNumber.toPhoneNumber())) {
        // The activity's delivery must be non-null here, or !! throws.
        val delivery = deliveryActivity.delivery!!
        // The list is built from the activity's delivery, not the argument, and a null
        // phoneToNotification shows as one empty entry.
        val phones = mutableListOf<String>(delivery.phoneToNotification ?: "")
        setUIPhones(phones)
        if (checkout) showCheckout()
        else {
            Utils.showSnackbar(getString(R.string.res_update_success))
        }
    }
}
