package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DocStatus

/**
 * Update doc status
 *
 * @param docStatuses List<DocStatus> - docStatuses
 * @param selectedPosition Int - Selected position doc status
 * @param deliveryRefund DeliveryRefund - Document
 */
fun FragmentDeliveryRefundDetails.applyDocStatus(
    docStatuses: ArrayList<DocStatus>,
    selectedPosition: Int,
    deliveryRefund: DeliveryRefund
) {
    // selectedPosition must be a valid index into docStatuses, or this throws
    // IndexOutOfBoundsException.
    viewModel.updateDeliveryDocStatus(docStatuses[selectedPosition])
    // The UI shows the status read back from deliveryRefund, not the chosen list entry.
    setUIDocStatus(deliveryRefund.docStatus)
    Utils.showSnackbar(getString(R.string.res_update_success))
}
