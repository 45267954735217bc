/*
 * Converts the typed text with toPhoneNumber before passing it to the fragment's phone update, and
 * returns that update's Boolean result.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber

class UpdatePhoneInBackground(
    private val details: FragmentOrderDetails,
    private val newText: String,
) {
    suspend fun run(): Boolean {
        return details.updateOrderPhoneNumber(newText.toPhoneNumber())
    }
}
