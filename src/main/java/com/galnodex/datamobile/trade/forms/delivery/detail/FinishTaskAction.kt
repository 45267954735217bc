/*
 * Finishes the task and closes the task activity only on success.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

suspend fun FragmentTaskDetails.finishTaskAction() {
    if (viewModel.finishTask()) {
        activityTask.finish()
    }
}
