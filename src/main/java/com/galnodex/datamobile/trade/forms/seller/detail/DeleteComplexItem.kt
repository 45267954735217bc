package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FragmentOrderDetails.deleteComplexItem(orderComplexDetail: OrderComplexDetail) {
    // There is no cancellation check here. Only the part of the set is removed (the order line
    // stays), its deletion is queued like a line's, and the list is refreshed.
    val removed = withContext(Dispatchers.IO) {
        if (!Settings.USE_DEMO_DB) interactor.insertSyncStack(SQLiteDB.TABLE_OrderComplexDetails, DMEnums.SyncStackOperations.DELETE, "",
            if (orderComplexDetail.serverID > 0) orderComplexDetail.serverID else orderComplexDetail.innerID)
        interactor.removeOrderComplexDetail(orderComplexDetail)
    }
    if (removed) {
        updateContent()
    }
}
