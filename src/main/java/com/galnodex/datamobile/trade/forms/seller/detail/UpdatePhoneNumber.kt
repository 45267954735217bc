/*
 * Saves a new notification phone number for an order or a refund. Both variants stop at once when
 * isCoroutineCanceled is set. Only a successful update redraws the number and then opens the
 * checkout or shows a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumberUi
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope

suspend fun FragmentOrderDetails.updatePhoneNumber(
    isCheckout: Boolean,
    newText: String
) {
    if (isCoroutineCanceled) return
    val updateStatus = withContext(Dispatchers.IO) {
        UpdatePhoneInBackground(this@updatePhoneNumber, newText).run()
    }
    if(updateStatus){
        // The number is read back from orderActivity.order rather than taken from newText, and it
        // is re-parsed before formatting. A null order or phone gives null to the UI.
        setUIPhoneNumber(orderActivity.order?.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi())
        if(isCheckout)  {
            showCheckout()
        } else {
            Utils.showSnackbar(getString(R.string.res_update_success))
        }
    }
}

@Suppress("RedundantSuspendModifier")
suspend fun FragmentOrderRefundDetails.updatePhoneNumber(newText: String, isCheckout: Boolean) = coroutineScope {
	if (isCoroutineCanceled) return@coroutineScope

	// The text is converted once, and that value is reused for the request, the stored refund and
	// the display.
	val newPhoneNumber = newText.toPhoneNumber()
	val success = updateOrderRefundPhoneNumber(newPhoneNumber)

	if (success) {
		orderActivity.orderRefund?.phoneToNotification = newPhoneNumber
		setUIPhoneNumber(newPhoneNumber.toPhoneNumberUi())

		if (isCheckout) showCheckout()
		else Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
	}
}
