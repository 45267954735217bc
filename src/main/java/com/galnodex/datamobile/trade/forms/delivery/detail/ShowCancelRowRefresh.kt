/*
 * Cancels part of a delivery detail row using a server detail ID chosen by the caller, and redraws
 * the fragment only if cancelRow returns true.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

internal class ShowCancelRowRefresh(
    private val fragment: FragmentDeliveryDetails,
    private val detail: DeliveryDetail,
    private val mCount: Double,
    private val mReason: DeliveryReasonCancel,
    private val mComment: String,
    private val newServerDetailID: Int
) {
    suspend operator fun invoke() {
        // A false result leaves the screen unchanged.
        if (fragment.viewModel.cancelRow(detail, mCount, mReason, mComment, newServerDetailID)) {
            fragment.updateContent()
        }
    }
}
