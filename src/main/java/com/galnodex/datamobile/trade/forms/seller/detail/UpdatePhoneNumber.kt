package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumberUi
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FragmentOrderDetails.updatePhoneNumber(
    isCheckout: Boolean,
    newText: String
) {
    // Stops before any IO work once the coroutine flag is set, so a cancelled screen is not
    // updated.
    if (isCoroutineCanceled) return
    val updateStatus = withContext(Dispatchers.IO) {
        isPhoneUpdated(newText)
    }
    if(updateStatus){
        // The shown number is read back from the order, not taken from newText; a missing order or
        // phone passes null.
        setUIPhoneNumber(orderActivity.order?.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi())
        if(isCheckout)  {
            showCheckout()
        } else {
            Utils.showSnackbar(getString(R.string.res_update_success))
        }
    }
}
