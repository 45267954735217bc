/*
 * Sends an edited order address on the IO dispatcher and, only when that reports success, shows
 * the order's address and a success snackbar.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddressUpdateTask(
    private val details: FragmentOrderDetails,
    private val newText: String,
) {
    suspend fun run() {
        if(details.isCoroutineCanceled) return
        val success = withContext(Dispatchers.IO) {
           UpdateAddressInBackground(details, newText).run()
        }
        if (success) {
            // Shows the order's address field, not newText.
            details.setUIAddress(details.orderActivity.order!!.address)
            Utils.showSnackbar(details.getString(R.string.res_update_success))
        }
    }
}
