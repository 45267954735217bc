/*
 * Fetches delivery users and opens the selection dialog; a null list shows nothing.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

suspend fun FragmentTaskDetails.loadDeliveryUsersAction() {
    val usersList = viewModel.getDeliveryUsers()
    if (usersList != null) {
        showDialogSelectUserForChange(usersList)
    }
}
