/*
 * Maps a client notification type string to its enum and saves it, then on success stores it in
 * the given Delivery and shows it on screen.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FragmentDeliveryDetails.selectNotificationType(
    delivery: Delivery,
    clientNotificationType: String?,
    checkout: Boolean,
) {
    // The view model update runs on the IO dispatcher, and the screen updates after withContext
    // returns to the caller's context.
    val success = withContext(Dispatchers.IO) {
        viewModel.updateClientNotificationType(
            DMEnums.ClientNotificationType.getByStringValue(
                clientNotificationType
            )
        )
    }

    if (success) {
        delivery.clientNotificationType =
            DMEnums.ClientNotificationType.getByStringValue(clientNotificationType)
        setUINotificationType(delivery.clientNotificationType)
        // When checkout is true, the checkout step is shown instead of the success snackbar.
        if (checkout) showCheckout()
        else Utils.showSnackbar(getString(R.string.res_update_success))
    }
}
