/*
 * Sets a new quantity on an order line, records an UPDATE for its inner ID in the sync stack
 * unless the demo database is active, and then saves it through the interactor.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.R

suspend fun FragmentOrderDetails.changeQtyOnIo(orderDetail: OrderDetail, qty: Double): Boolean {
    try {
        orderDetail.qty = qty
        if (!Settings.USE_DEMO_DB) {
            interactor.insertSyncStack(
                SQLiteDB.TABLE_OrderDetails,
                DMEnums.SyncStackOperations.UPDATE,
                "",
                orderDetail.innerID
            )
        }
        return interactor.changeQtyOrderDetail(orderDetail)
    } catch (e: Exception) {
        e.printStackTrace()
        Utils.showError(getString(R.string.res_error), e.message)
        return false
     }
}
