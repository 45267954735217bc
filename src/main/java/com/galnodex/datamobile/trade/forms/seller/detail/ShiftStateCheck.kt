/*
 * Fetches the KKM shift state, hides the wait dialog, passes the state to checkKKMStatus, then
 * enables checkout.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

internal suspend fun FragmentOrderRefundDetails.checkShiftStateAndEnable() {
    val shiftState = getKKMShiftState()
    hideWaitDialog()
    checkKKMStatus(shiftState)

    btnOrderRefundItemsCheckout.isEnabled = true
}
