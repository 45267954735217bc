/*
 * Sets a new price on an order line, queues an UPDATE sync record for its inner ID unless the demo
 * database is in use, and then saves the line through the interactor.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FragmentOrderDetails.changePriceOnIo(orderDetail: OrderDetail, price: Double): Boolean {
    try {
        // The price is assigned before anything else, so it stays on the object even if the sync
        // insert or the save throws.
        orderDetail.price = price
        if (!Settings.USE_DEMO_DB) {
            interactor.insertSyncStack(
                SQLiteDB.TABLE_OrderDetails,
                DMEnums.SyncStackOperations.UPDATE,
                "",
                orderDetail.innerID
            )
        }
        return interactor.changePriceOrderDetail(orderDetail)
    } catch (e: Exception) {
        e.printStackTrace()
        Utils.showError(getString(R.string.res_error), e.message)
        return withContext(Dispatchers.IO) { false }
    }
}
