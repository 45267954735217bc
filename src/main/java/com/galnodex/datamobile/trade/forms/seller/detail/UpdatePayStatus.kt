/*
 * Applies the pay status picked at a list position to the refund order and, on success, redisplays
 * the order's stored status with a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PayStatus
import kotlinx.coroutines.coroutineScope

@Suppress("RedundantSuspendModifier")
suspend fun FragmentOrderRefundDetails.updatePayStatus(payStatuses: ArrayList<PayStatus>, selectedPosition: Int) = coroutineScope {
	// An out-of-range selectedPosition throws here.
	val newPayStatus = payStatuses[selectedPosition]
	val success = updateOrderPayStatus(newPayStatus)

	if (success) {
		// Reads the status back from the order instead of reusing newPayStatus; a null orderRefund
		// passes null on.
		val payStatus = orderActivity.orderRefund?.payStatus
		setUIPayStatus(payStatus)
		Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
	}
}
