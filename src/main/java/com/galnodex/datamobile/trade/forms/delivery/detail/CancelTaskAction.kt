/*
 * Cancels the task with the given text, closing the activity on success.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

suspend fun FragmentTaskDetails.cancelTaskAction(newText: String) {
    if (viewModel.cancelDeliveryTask(true, newText)) {
        parentActivity.finish()
    }
}
