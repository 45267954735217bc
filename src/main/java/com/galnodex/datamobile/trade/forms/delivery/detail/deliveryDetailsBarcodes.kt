/*
 * Returns the view model's barcode list object itself, with no copy or filtering.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import java.util.ArrayList

internal fun FragmentDeliveryRefundDetails.buildDocScanMarkedItems(): ArrayList<DocScanMarkedItem> {
    return viewModel.deliveryDetailsBarcodeList
}
