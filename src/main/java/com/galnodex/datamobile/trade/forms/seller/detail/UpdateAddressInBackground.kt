/*
 * Wraps the fragment's address update as a suspending call that returns its Boolean result.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

class UpdateAddressInBackground(
    private val details: FragmentOrderDetails,
    private val newText: String,
) {
    suspend fun run(): Boolean {
        return details.updateOrderAddress(newText)
    }
}
