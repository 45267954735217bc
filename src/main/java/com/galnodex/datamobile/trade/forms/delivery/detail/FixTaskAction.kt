/*
 * Sets or clears the task's fixed state and, when the view model reports success, shows a snackbar
 * matching the requested state.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun FragmentTaskDetails.fixTaskAction(isChecked: Boolean) {
    if (viewModel.fixTask(isChecked)) {
        if (isChecked) {
            Utils.showSnackbar(getString(R.string.res_state_delivery_do_fix_success))
        } else {
            Utils.showSnackbar(getString(R.string.res_state_delivery_do_unfix_success))
        }
    }
}
