package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun FragmentOrderRefundDetails.updateNotificationType(selectedValue: String, isCheckout: Boolean) = coroutineScope {
	// Lookup and update run on the IO dispatcher; the UI steps below run back on the caller's.
	val success = withContext(Dispatchers.IO) {
		val clientNotificationType =
			DMEnums.ClientNotificationType.getByStringValue(selectedValue)
		updateClientNotificationType(clientNotificationType)
	}

	if (success) {
		orderActivity.orderRefund?.clientNotificationType =
			DMEnums.ClientNotificationType.getByStringValue(selectedValue)
		// NOT is shown when no refund is cached and the assignment above is skipped.
		setUINotificationType(
			orderActivity.orderRefund?.clientNotificationType ?: DMEnums.ClientNotificationType.NOT
		)

		if (isCheckout) showCheckout()
		else Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
	}
}
