/*
 * Returns the view model's takeRefund result for the activity's refund barcode list.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

internal suspend fun FragmentDeliveryRefundDetails.takeRefundResult(): Boolean {
    return viewModel.takeRefund(deliveryRefundActivity.refundDetailBarcodesList)
}
