/*
 * Cancels part of a delivery detail row and stores the given barcodes under the same new server
 * detail ID, then refreshes the fragment.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

internal class ShowCancelRowWithBarcodes(
    private val fragment: FragmentDeliveryDetails,
    private val detail: DeliveryDetail,
    private val mCount: Double,
    private val mReason: DeliveryReasonCancel,
    private val mComment: String,
    private val newServerDetailID: Int,
    private val detailBarcodeList: List<DeliveryDetailsBarcode>
) {
    suspend operator fun invoke() {
        // Nothing is stored or redrawn when cancelRow returns false.
        if (fragment.viewModel.cancelRow(detail, mCount, mReason, mComment, newServerDetailID)) {
            // Barcodes are written only outside the demo database, but the refresh still runs in
            // demo mode.
            if (!Settings.USE_DEMO_DB) {
                fragment.viewModel.insertDetailsBarcodeList(detailBarcodeList, newServerDetailID)
            }
            fragment.updateContent()
        }
    }
}
