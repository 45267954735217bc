/*
 * Cancels a quantity of one delivery detail row under a freshly derived server detail ID, then
 * refreshes the fragment's content when the view model accepts the cancellation.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

internal class ShowCancelRowAutoId(
    private val fragment: FragmentDeliveryDetails,
    private val detail: DeliveryDetail,
    private val mCount: Double,
    private val mReason: DeliveryReasonCancel,
    private val mComment: String
) {
    suspend operator fun invoke() {
        // If the last autoincrement ID of the details table is 41, the new row gets 42.
        val newServerDetailID = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryDetails) + 1

        if (fragment.viewModel.cancelRow(detail, mCount, mReason, mComment, newServerDetailID)) {
            fragment.updateContent()
        }
    }
}
