/*
 * Applies the pay status picked by list position, and updates the UI only when the view model
 * reports success.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PayStatus

/** Обновление статуса оплаты поставки и его отображение в ui */
suspend fun FragmentDeliveryDetails.applyPayStatus(payStatuses: ArrayList<PayStatus>, selectedPosition: Int) {

    val status = payStatuses[selectedPosition]

    if (viewModel.updateDeliveryPayStatus(status)) {
        // Shows currentDelivery.payStatus as the view model holds it, not the picked item.
        setUIPayStatus(viewModel.currentDelivery.payStatus)
        Utils.showSnackbar(getString(R.string.res_update_success))
    }
}
