/*
 * Turns chosen refund items into OrderRefundDetail rows linked to the current refund, inserting
 * each locally and, outside demo mode, queuing it for sync; any exception shows an error and
 * returns false.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail

import java.util.ArrayList

internal fun FragmentOrderRefundDetails.saveRefundItems(items: ArrayList<DocRefundChoicedItem>): Boolean{
    return try {


    for(item in items){
        // Items with isMarked above 0 are skipped; for marks 0, 1, 0 only the first and third
        // become rows.
        if(item.isMarked > 0) continue
        val orderSaleDetail = OrderRefundDetail()
        orderSaleDetail.artChar = item.artChar
        orderSaleDetail.nds = DMEnums.NDS.doubleToNDS(item.nds)
        orderSaleDetail.price = item.price
        orderSaleDetail.sumOfSale = item.sumOfSale
        orderSaleDetail.qty = item.selectedQty
        orderSaleDetail.orderRefund = orderActivity.orderRefund

        //save to db
        orderSaleDetail.innerID = interactor.insertInDB(orderSaleDetail)

        if (!Settings.USE_DEMO_DB) {
            interactor.insertSyncStack(SQLiteDB.TABLE_OrderRefundDetails, DMEnums.SyncStackOperations.INSERT, "", orderSaleDetail.innerID)
        }
    }
    // An empty list, or one where every item is marked, still returns true.
    return true

    }catch (ex: Exception){
        ex.printStackTrace()
        Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        return false
    }
}
