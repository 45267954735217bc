/*
 * Saves the document status chosen by list position and, on success, shows it and confirms with a
 * snackbar.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun FragmentTaskDetails.updateDocStatusAction(selectedPosition: Int) {
    // The position must index listDocStatuses.
    if (viewModel.updateDeliveryDocStatus(activityTask.listDocStatuses[selectedPosition])) {
        setUIDocStatus(activityTask.listDocStatuses[selectedPosition])
        Utils.showSnackbar(getString(R.string.res_update_success))
    }
}
