/*
 * Cancels the fragment's delivery with newText and closes the parent activity when the
 * cancellation succeeds.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CancelDeliveryCoroutine(
    private val fragment: FragmentDeliveryDetails,
    private val newText: String
) {
    suspend operator fun invoke() {
        if (!fragment.isCoroutineCanceled) {
            // Runs on the IO dispatcher, and is skipped entirely once isCoroutineCanceled is set.
            if (withContext(Dispatchers.IO) {
                    fragment.viewModel.cancelDelivery(true, newText)
                }) {
                fragment.parentActivity.finish()
            }
        }
    }
}
