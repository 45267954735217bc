/*
 * Changes how the client is notified about an order or a refund. The new type is resolved from the
 * selected string and sent on the IO dispatcher. On success, the stored order or refund is set and
 * the UI is redrawn, then either the checkout opens or a success snackbar appears.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope

suspend fun FragmentOrderDetails.updateNotificationType(
    selectedValue: String,
    isCheckout: Boolean
) {
    // The lookup and the update run off the main thread. The Boolean returned from this block
    // decides whether anything below happens.
    val updateStatus = withContext(Dispatchers.IO) {
        val clientNotificationType = DMEnums.ClientNotificationType.getByStringValue(selectedValue)
        updateClientNotificationTypeCoroutine(clientNotificationType)
    }
    if (updateStatus) {
        orderActivity.order?.clientNotificationType = DMEnums.ClientNotificationType.getByStringValue(selectedValue)
        // If order is null, the safe-call assignment stores nothing, so the UI falls back to NOT.
        setUINotificationType(orderActivity.order?.clientNotificationType  ?: DMEnums.ClientNotificationType.NOT)
        if(isCheckout)  {
            showCheckout()
        } else {
            Utils.showSnackbar(getString(R.string.res_update_success))
        }
    }}

suspend fun FragmentOrderRefundDetails.updateNotificationType(selectedValue: String, isCheckout: Boolean) = coroutineScope {
	val success = withContext(Dispatchers.IO) {
		val clientNotificationType =
			DMEnums.ClientNotificationType.getByStringValue(selectedValue)
		updateClientNotificationType(clientNotificationType)
	}

	if (success) {
		orderActivity.orderRefund?.clientNotificationType =
			DMEnums.ClientNotificationType.getByStringValue(selectedValue)
		setUINotificationType(
			orderActivity.orderRefund?.clientNotificationType ?: DMEnums.ClientNotificationType.NOT
		)

		// isCheckout chooses between opening the checkout and showing the snackbar, never both.
		if (isCheckout) showCheckout()
		else Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
	}
}
