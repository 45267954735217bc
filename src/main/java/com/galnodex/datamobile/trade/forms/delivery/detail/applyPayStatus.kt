package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.PayStatus
import java.util.ArrayList

internal fun FragmentDeliveryRefundDetails.applyPayStatus(
    payStatuses: ArrayList<PayStatus>,
    selectedPosition: Int,
    deliveryRefund: DeliveryRefund
) {
    // selectedPosition is an index into payStatuses; an out-of-range value throws before any UI
    // change.
    viewModel.updateDeliveryPayStatus(payStatuses[selectedPosition])
    setUIPayStatus(deliveryRefund.payStatus)
    Utils.showSnackbar(getString(R.string.res_update_success))
}
