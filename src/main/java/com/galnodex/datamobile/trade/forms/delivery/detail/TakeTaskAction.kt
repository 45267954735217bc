/*
 * Takes the delivery task, or closes the activity when the license state is invalid.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.helpers.DMEnums

suspend fun FragmentTaskDetails.takeTaskAction() {
    if (viewModel.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
        activityTask.closeByInvalidGUID()
        return
    }
    if (viewModel.takeTask()) {
        // Tracking starts only after a successful take.
        App.trackService.init(context!!)
        activityTask.finish()
        updateContent()
    }
}
