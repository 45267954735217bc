/*
 * Wraps the fragment's email update; EmailUpdateTask runs it on the IO dispatcher.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

class UpdateEmailInBackground(
    private val details: FragmentOrderDetails,
    private val newText: String,
) {
    suspend fun run(): Boolean {
        return details.updateOrderEmail(newText)
    }
}
