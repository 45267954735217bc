package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FragmentOrderDetails.updateTypePay(
    selectedPosition: Int
) {
    // No result is returned here, so the view refresh and success snackbar follow whenever this
    // block completes without throwing.
    withContext(Dispatchers.IO) {
        val selectPay = DMEnums.TypePay.getByIdSeller(selectedPosition)
        updateOrderTypePay(selectPay)
    }
    setUITypePay(orderActivity.order?.typePay)
    Utils.showSnackbar(getString(R.string.res_update_success))
}
