/*
 * Cancels the refund with newText, finishing the parent activity only on a true result.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

suspend fun FragmentDeliveryRefundDetails.cancelRefund(newText: String) {
    val resultCancel = viewModel.cancelDeliveryRefund(true, newText)

    if(resultCancel == true) parentActivity.finish()
}
