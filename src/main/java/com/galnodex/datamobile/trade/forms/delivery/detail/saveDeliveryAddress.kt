/*
 * Saves the delivery address through the view model and updates the screen only on success.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

suspend fun FragmentDeliveryDetails.applyAddress(newText: String) {
    if (viewModel.updateDeliveryAddress(newText)) {
        setUIAddress(newText)
    }
}
