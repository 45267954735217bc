/*
 * Builds the list of map points for the courier's deliveries from the local SQLite database. A
 * single query returns delivery, refund and task rows together. Flag columns on each row pick
 * which repository reader turns the row into a typed document. That document is wrapped in a
 * DocItem and then a MapDeliveryAddress. Database or parsing errors are shown to the user instead
 * of being thrown, so callers always get a list back.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.MapDeliveryAddress
import com.galnodex.datamobile.trade.repositories.local.DocItemsLocalRepo

class FragmentMapDeliveriesInteractor {

    private val docItemsLocalRepo = DocItemsLocalRepo()

    fun getListForCurrentUser(): ArrayList<MapDeliveryAddress> {
        //Формируем список адресов для текущего пользователя

        val list = ArrayList<MapDeliveryAddress>()

        try {

            // The filter passes rows whose IsTaken is 1 or whose IsUnloaded is 0 or 1, with NULL
            // in either column counted as 0.
            val cursor: Cursor =
                SQLiteDB.getInstance().rawQuery(
                    docItemsLocalRepo.getQueryForDeliveryShortList(
                        "IFNULL(IsTaken, 0) = 1 OR (" +
                                "IFNULL(IsUnloaded, 0) = 0" +
                                " OR IFNULL(IsUnloaded, 0) = 1" +
                                ")",
                        null
                    ), null
                )

            // The finally block closes the cursor even when reading a row throws, before the outer
            // catch reports the error.
            try {
            while (cursor.moveToNext()) {

                // Any positive flag value counts as true, so a value of 2 marks the row the same
                // way as 1.
                val isDelivery = cursor.getInt(cursor.getColumnIndex("IsDelivery")) > 0
                val isRefund = cursor.getInt(cursor.getColumnIndex("IsRefund")) > 0
                val isTask = cursor.getInt(cursor.getColumnIndex("IsTask")) > 0

                val mapDeliveryAddress = MapDeliveryAddress()

                // The checks run in order, so delivery wins over refund, and refund wins over
                // task. A row with all three flags at 0 is still added, with its docItem left
                // unset.
                if (isDelivery) {
                    val delivery: Delivery? = docItemsLocalRepo.readDeliveryFromCursor(cursor)
                    mapDeliveryAddress.docItem = DocItem(delivery)
                } else if (isRefund) {
                    val deliveryRefund: DeliveryRefund? = docItemsLocalRepo.readDeliveryRefundFromCursor(cursor)
                    mapDeliveryAddress.docItem = DocItem(deliveryRefund)
                } else if (isTask) {
                    val deliveryTask: DeliveryTask? = docItemsLocalRepo.readDeliveryTaskFromCursor(cursor)
                    mapDeliveryAddress.docItem = DocItem(deliveryTask)
                }

                list.add(mapDeliveryAddress)
            }

            } finally {
                cursor.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_addresses),
                e.message
            )
        }

        return list
    }

}
