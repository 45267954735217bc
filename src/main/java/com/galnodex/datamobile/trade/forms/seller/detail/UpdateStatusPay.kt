/*
 * Sets an order's payment status from a picker. The selected position indexes payStatuses, and on
 * a true result the status is read back from the order for display before a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PayStatus
import java.util.ArrayList

suspend fun FragmentOrderDetails.updateStatusPay(
    payStatuses: ArrayList<PayStatus>,
    selectedPosition: Int
) {
    val newPayStatus = payStatuses[selectedPosition]
    if (updateOrderPayStatusCoroutine(newPayStatus)) {
        setUIStatusPay(orderActivity.order?.payStatus)
        Utils.showSnackbar(getString(R.string.res_update_success))
    }
}
