/*
 * Converts the seller's pay-type id to a TypePay and saves it through the view model on the IO
 * dispatcher, then updates the UI.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FragmentDeliveryRefundDetails.applyTypePay(
    deliveryRefund: DeliveryRefund,
    typePayId: Int
) {
    withContext(Dispatchers.IO) {
        this@applyTypePay.viewModel.updateDeliveryTypePay(DMEnums.TypePay.getByIdSeller(typePayId))
    }
    // The UI shows whatever typePay deliveryRefund holds once the IO call returns; no success
    // check gates this or the snackbar.
    setUITypePay(deliveryRefund.typePay)
    Utils.showSnackbar(getString(R.string.res_update_success))
}
