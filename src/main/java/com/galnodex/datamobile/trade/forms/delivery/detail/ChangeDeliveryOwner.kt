/*
 * Hands the delivery to the user picked from the list, and closes the delivery screen only when
 * the view model reports the owner change succeeded.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.User

/** Передача заказа согласно выбранного Owner */
suspend fun FragmentDeliveryDetails.changeUser(users: ArrayList<User>, selectedPosition: Int) {
    if (this.isCoroutineCanceled) return
    // The ERROR_NOT_VALID_DELETE_ALL license state exits through closeByInvalidGUID without
    // changing the owner.
    if (this.viewModel.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
        this.deliveryActivity.closeByInvalidGUID()
        return
    }

    val user = users[selectedPosition]
    if (this.viewModel.changeOwner(user)) {
        this.deliveryActivity.finish()
    }
}
