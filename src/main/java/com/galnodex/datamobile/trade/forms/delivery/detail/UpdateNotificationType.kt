package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.helpers.DMEnums

/**
 * Method to update client notification type
 *
 * @param selectedValue - selected value
 * @return true/false
 */
suspend fun FragmentDeliveryRefundDetails.notificationTypeUpdateResult(selectedValue: String): Boolean {
    val newValue = DMEnums.ClientNotificationType.getByStringValue(selectedValue)
    // The view model's result is returned unchanged, so the caller decides how to handle failure.
    return viewModel.updateClientNotificationType(newValue)
}
