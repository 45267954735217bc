/*
 * Sets the payment type that matches the selected position, then refreshes the pay-type view and
 * shows a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Обновление способа оплаты */
suspend fun FragmentDeliveryDetails.applyTypePay(selectedPosition: Int) {
    // The update runs on the IO dispatcher, and the UI calls after it resume on the caller's
    // context.
    withContext(Dispatchers.IO) {
        viewModel.updateDeliveryTypePay(DMEnums.TypePay.getByIdSeller(selectedPosition))
    }
    setUITypePay(viewModel.currentDelivery.typePay)
    Utils.showSnackbar(getString(R.string.res_update_success))
}
