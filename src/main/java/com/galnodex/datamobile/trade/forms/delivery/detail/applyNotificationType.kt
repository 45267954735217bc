/*
 * Runs the notification-type update on the IO dispatcher. Only on success does it store the chosen
 * type on the refund and refresh the UI, then either open checkout or show a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FragmentDeliveryRefundDetails.applyNotificationType(
    deliveryRefund: DeliveryRefund,
    itemChose: String,
    mayCloseDoc: Boolean
) {
    val updateResult = withContext(Dispatchers.IO) {
        this@applyNotificationType.notificationTypeUpdateResult(itemChose)
    }
    // On a false result nothing changes: the refund keeps its old type and no message appears.
    if (updateResult) {
        deliveryRefund.clientNotificationType =
            DMEnums.ClientNotificationType.getByStringValue(itemChose)
        setUINotificationType(deliveryRefund.clientNotificationType)
        if (mayCloseDoc) showCheckout()
        else
            Utils.showSnackbar(getString(R.string.res_update_success))
    }
}
