/*
 * Reloads the content, then copies the view model's scan-marked items onto the activity.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

/** Перезагрузка данных для доставки */
fun FragmentDeliveryDetails.refreshDeliveryContent() {
    loadContent()
    this.deliveryActivity.docScanMarkedItems = this.viewModel.getDocScanMarkedItems()
}
