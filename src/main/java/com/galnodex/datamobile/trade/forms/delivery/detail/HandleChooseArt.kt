/*
 * Reads the chosen articles and their barcodes from a returned Intent and hands them, with the
 * host activity's refund lists, to the view model on the IO dispatcher. It then refreshes the
 * fragment's content.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.content.Intent

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun chooseArtFromData(data: Intent?, fragment: FragmentDeliveryRefundDetails) = with(fragment) {
    // A null Intent or a missing extra gives null for the list, and that null is still passed on.
    val docRefundChoiceArt = data?.getParcelableArrayListExtra<DocRefundChoicedItem>(Core.INTENT_DOC_REFUND_CHOICES_ART)
    val docRefundBarcode = data?.getParcelableArrayListExtra<DeliveryRefundDetailsBarcode>(Core.INTENT_DELIVERY_REFUND_DETAILS_BARCODE)

    withContext(Dispatchers.IO) {
        viewModel.setRefundDetails(
            docRefundChoiceArt,
            docRefundBarcode,
            deliveryRefundActivity.refundDetailList,
            deliveryRefundActivity.docScanMarkedItems,
            deliveryRefundActivity.refundDetailBarcodesList
        )
    }

    updateContent()
}
