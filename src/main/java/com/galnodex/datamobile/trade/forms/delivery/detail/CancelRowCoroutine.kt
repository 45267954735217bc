/*
 * Cancels part of a delivery detail: the row is first saved with its quantity reduced, then the
 * same object is turned into a canceled row and inserted. A cancel operation is also queued for
 * sync unless the demo database is in use.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

suspend fun cancelRowOperation(
    currentDetail: DeliveryDetail,
    qtyCancel: Double,
    viewModel: DeliveryDetailsViewModel,
    commentCancel: String,
    deliveryReasonCancel: DeliveryReasonCancel,
    newServerDetailId: Int
): Boolean {
    return try {
        // Update qty original detail
        currentDetail.qty = currentDetail.qty - qtyCancel
        viewModel.interactor.updateDeliveryDetailInDB_RowID(currentDetail)
        // Insert canceled detail
        currentDetail.isCanceled = true
        // The same object is reused, so the update above must run first; for example, qty 10 with
        // cancel 3 stores 7, then inserts 3.
        currentDetail.qty = qtyCancel
        currentDetail.commentCancel = commentCancel
        currentDetail.deliveryReasonCancel = deliveryReasonCancel
        // Points the canceled row at the source row.
        currentDetail.parentID = currentDetail.innerID
        viewModel.interactor.insertDeliveryDetailInDB(currentDetail)
        viewModel.setStartedAtIfNeeded()
        if (!Settings.USE_DEMO_DB) {
            viewModel.interactor.insertSyncStack(
                SQLiteDB.TABLE_DeliveryDetails,
                DMEnums.SyncStackOperations.CANCEL_DETAIL,
                "",
                newServerDetailId
            )
        }
        true
    } catch (ex: Exception) {
        // Any failure shows an error message and returns false.
        Utils.showError(Utils.getResourcesString(R.string.res_error_cancel_item_from_delivery), ex.message)
        false
    }
}
