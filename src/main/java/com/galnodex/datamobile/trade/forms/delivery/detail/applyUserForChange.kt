/*
 * Closes the activity through closeByInvalidGUID when the license is invalid. Otherwise it
 * reassigns the owner to the chosen user and finishes.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.User
import java.util.ArrayList

internal fun FragmentDeliveryRefundDetails.applyUserForChange(
    users: ArrayList<User>,
    selectedPosition: Int
) {
    // The license check runs first, so an invalid license blocks the change even when the
    // selection is valid.
    if (viewModel.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
        deliveryRefundActivity.closeByInvalidGUID()
        return
    }
    // selectedPosition must index into users.
    viewModel.changeOwner(users[selectedPosition])
    deliveryRefundActivity.finish()
}
