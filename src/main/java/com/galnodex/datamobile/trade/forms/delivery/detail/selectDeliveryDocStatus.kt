/*
 * Saves the document status chosen from a list and, on success, shows it with a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus

import java.util.ArrayList

fun FragmentDeliveryDetails.applyDocStatus(
    docStatuses: ArrayList<DocStatus>,
    position: Int
) {
    // position must be a valid index into docStatuses, or this throws.
    val newDocStatus = docStatuses[position]
    if (viewModel.updateDeliveryDocStatus(newDocStatus)) {
        // The screen shows the status read back from currentDelivery rather than the chosen one.
        val documentStatus = viewModel.currentDelivery.docStatus
        setUIDocStatus(documentStatus)
        Utils.showSnackbar(getString(R.string.res_update_success))
    }
}
