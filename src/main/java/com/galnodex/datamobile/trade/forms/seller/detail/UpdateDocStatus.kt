/*
 * Applies a status picked from a list to an order or a refund. Each variant indexes the list with
 * the selected position and calls its update method; only a true result redraws the status and
 * shows a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import java.util.ArrayList
import kotlinx.coroutines.coroutineScope

suspend fun FragmentOrderDetails.updateDocStatus(
    docStatuses: ArrayList<DocStatus>,
    selectedPosition: Int
) {
    // selectedPosition must be a valid index, because an out-of-range value throws before any
    // update is attempted.
    val newDocStatus = docStatuses[selectedPosition]
    if (updateOrderDocStatusCoroutine(newDocStatus)) {
        // The status is read back from orderActivity.order rather than taken from newDocStatus, so
        // the UI shows whatever the order holds after the update.
        setUIStatusOrder(orderActivity.order?.docStatus)
        Utils.showSnackbar(getString(R.string.res_update_success))
    }
}

@Suppress("RedundantSuspendModifier")
suspend fun FragmentOrderRefundDetails.updateDocStatus(docStatuses: ArrayList<DocStatus>, selectedPosition: Int) = coroutineScope {
	val newDocStatus = docStatuses[selectedPosition]
	val success = updateOrderDocStatus(newDocStatus)

	if (success) {
		val docStatus = orderActivity.orderRefund?.docStatus

		setUIDocStatus(docStatus)
		Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
	}
}
