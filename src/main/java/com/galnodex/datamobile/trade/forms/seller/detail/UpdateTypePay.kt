/*
 * Sets the payment type of an order or a refund from a picker position. The position is resolved
 * with DMEnums.TypePay.getByIdSeller and sent on the IO dispatcher.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FragmentOrderDetails.updateTypePay(
    selectedPosition: Int
) {
    withContext(Dispatchers.IO) {
        val selectPay = DMEnums.TypePay.getByIdSeller(selectedPosition)
        updateOrderTypePay(selectPay)
    }
    // No result is checked here: once the IO block returns, the type is read back from the order
    // and the success snackbar is shown.
    setUITypePay(orderActivity.order?.typePay)
    Utils.showSnackbar(getString(R.string.res_update_success))
}

@Suppress("RedundantSuspendModifier")
suspend fun FragmentOrderRefundDetails.updateTypePay(selectedPosition: Int) {
	withContext(Dispatchers.IO) {
		val typePay = DMEnums.TypePay.getByIdSeller(selectedPosition)
		updateOrderTypePay(typePay)
	}

	// As above, whatever typePay orderRefund holds after the update is displayed.
	val newTypePay = orderActivity.orderRefund?.typePay
	setUITypePay(newTypePay)
	Utils.showSnackbar(Utils.getResourcesString(R.string.res_update_success))
}
