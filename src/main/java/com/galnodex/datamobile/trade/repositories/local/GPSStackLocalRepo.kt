/*
 * Stores GPS points in three local SQLite tables (general, delivery and seller) and reads them
 * back as GPSStack objects. Each insert writes one row: the date is passed as a bind argument,
 * while latitude, longitude, user and link IDs are written into the SQL text. Reads turn NULL
 * columns into fixed defaults, and deletes remove one row by the local ID that the reads put in
 * rowID. Every method gets SQLiteDB's shared instance itself and catches its own exceptions by
 * printing the stack trace, so callers never learn that a write failed.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.GPSStack

class GPSStackLocalRepo {

    /**
     * Adds a row to the general GPS table with no link to a delivery or order; getListGPS reads
     * these rows back.
     */
    fun insertGPS(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "INSERT INTO " + SQLiteDB.TABLE_GPSStack +
                            " \n(Date, Latitude, Longitude, User_ServerID) VALUES (?, \n" +
                            "${gpsStack.latitude}, \n" +
                            "${gpsStack.longitude}, \n" +
                            "${gpsStack.userServerID})",
                    arrayOf<Any?>(gpsStack.date))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Adds a delivery GPS row linked through Delivery_ID; this statement does not set
     * DeliveryRefund_ID or DeliveryTask_ID.
     */
    @Suppress("unused")
    fun insertGPSDelivery(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "INSERT INTO " + SQLiteDB.TABLE_GPSDeliveryStack +
                            " \n(Date, Latitude, Longitude, User_ServerID, Delivery_ID) VALUES (?, \n" +
                            "${gpsStack.latitude}, \n" +
                            "${gpsStack.longitude}, \n" +
                            "${gpsStack.userServerID}, \n" +
                            "${gpsStack.deliveryID})",
                    arrayOf<Any?>(gpsStack.date))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Writes to the same delivery table as insertGPSDelivery but fills only DeliveryRefund_ID, so
     * the kind of a row is shown by which link column it filled.
     */
    fun insertGPSDeliveryRefund(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "INSERT INTO " + SQLiteDB.TABLE_GPSDeliveryStack +
                            " \n(Date, Latitude, Longitude, User_ServerID, DeliveryRefund_ID) VALUES (?, \n" +
                            "${gpsStack.latitude}, \n" +
                            "${gpsStack.longitude}, \n" +
                            "${gpsStack.userServerID}, \n" +
                            "${gpsStack.deliveryRefundID})",
                    arrayOf<Any?>(gpsStack.date))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same as the other delivery inserts, but only DeliveryTask_ID is filled.
     */
    fun insertGPSDeliveryTask(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "INSERT INTO " + SQLiteDB.TABLE_GPSDeliveryStack +
                            " \n(Date, Latitude, Longitude, User_ServerID, DeliveryTask_ID) VALUES (?, \n" +
                            "${gpsStack.latitude}, \n" +
                            "${gpsStack.longitude}, \n" +
                            "${gpsStack.userServerID}, \n" +
                            "${gpsStack.deliveryTaskID})",
                    arrayOf<Any?>(gpsStack.date))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Adds a seller GPS row holding the local order ID; getListGPSSellerForSync later swaps that
     * ID for the order's server ID.
     */
    fun insertGPSSellerOrder(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "INSERT INTO " + SQLiteDB.TABLE_GPSSellerStack +
                            " \n(Date, Latitude, Longitude, User_ServerID, Order_ID) VALUES (?, \n" +
                            "${gpsStack.latitude}, \n" +
                            "${gpsStack.longitude}, \n" +
                            "${gpsStack.userServerID}, \n" +
                            "${gpsStack.orderID})",
                    arrayOf<Any?>(gpsStack.date))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Adds a seller GPS row holding the local refund ID in OrderRefund_ID and leaves Order_ID
     * unset.
     */
    fun insertGPSSellerOrderRefund(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "INSERT INTO " + SQLiteDB.TABLE_GPSSellerStack +
                            " \n(Date, Latitude, Longitude, User_ServerID, OrderRefund_ID) VALUES (?, \n" +
                            "${gpsStack.latitude}, \n" +
                            "${gpsStack.longitude}, \n" +
                            "${gpsStack.userServerID}, \n" +
                            "${gpsStack.orderRefundID})",
                    arrayOf<Any?>(gpsStack.date))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Deletes by the local ID taken from rowID, which the list readers fill from the table's ID
     * column; a rowID that matches no row deletes nothing and raises no error.
     */
    fun deleteGPS(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "DELETE FROM " + SQLiteDB.TABLE_GPSStack +
                            " \nWHERE \n" +
                            "ID = '${gpsStack.rowID}'"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same delete as deleteGPS but on the delivery table, so rowID must come from
     * getListGPSDelivery.
     */
    fun deleteDeliveryGPS(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "DELETE FROM " + SQLiteDB.TABLE_GPSDeliveryStack +
                            " \nWHERE \n" +
                            "ID = '${gpsStack.rowID}'"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Takes rowID from getListGPSSellerForSync, which keeps the local row ID even though it swaps
     * orderID and orderRefundID for server IDs.
     */
    fun deleteSellerGPS(gpsStack: GPSStack) {
        try {
            SQLiteDB.getInstance().execSQL(
                    "DELETE FROM " + SQLiteDB.TABLE_GPSSellerStack +
                            " \nWHERE \n" +
                            "ID = '${gpsStack.rowID}'"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A limit above zero adds a LIMIT clause, so limit = 50 returns at most 50 rows, while the
     * default -1 or 0 adds nothing and returns every row.
     */
    @Suppress("unused")
    fun getListGPS(limit: Int = -1): ArrayList<GPSStack> {
        val result = ArrayList<GPSStack>()
        try {
            // A NULL Date becomes '', which strftime cannot parse, so it returns NULL and
            // gpsStack.date can end up null.
            val query = ("SELECT \n" +
                    "IFNULL(ID, 0) as RowID,\n" +
                    "strftime('%Y-%m-%d %H:%M:%S', IFNULL(Date, '')) as Date, \n" +
                    "IFNULL(Latitude, -1) as Latitude, \n" +
                    "IFNULL(Longitude, '') as Longitude, \n" +
                    "IFNULL(User_ServerID, 0) as UserServerID \n" +
                    "FROM ${SQLiteDB.TABLE_GPSStack} \n" +
                    if (limit > 0) "LIMIT $limit" else "")
            // The query has no ORDER BY, so the order of the returned points is not set by this
            // code.
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                val gpsStack = GPSStack()
                gpsStack.rowID = cursor.getInt(cursor.getColumnIndex("RowID"))
                gpsStack.latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"))
                gpsStack.longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"))
                gpsStack.date = cursor.getString(cursor.getColumnIndex("Date"))
                gpsStack.userServerID = cursor.getInt(cursor.getColumnIndex("UserServerID"))
                result.add(gpsStack)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Returns every row of the delivery table, with no limit and no filter on link type.
     */
    fun getListGPSDelivery() : ArrayList<GPSStack> {
        val result = ArrayList<GPSStack>()
        try {
            val query =
                "SELECT \n" +
                        "IFNULL(ID, 0) as RowID,\n" +
                        "strftime('%Y-%m-%d %H:%M:%S', IFNULL(Date, '')) as Date, \n" +
                        "IFNULL(Latitude, -1) as Latitude, \n" +
                        "IFNULL(Longitude, '') as Longitude, \n" +
                        "IFNULL(User_ServerID, 0) as UserServerID, \n" +
                        "IFNULL(Delivery_ID, 0) as Delivery_ID, \n" +
                        "IFNULL(DeliveryRefund_ID, 0) as DeliveryRefund_ID, \n" +
                        "IFNULL(DeliveryTask_ID, 0) as DeliveryTask_ID \n" +
                        "FROM ${SQLiteDB.TABLE_GPSDeliveryStack} "
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                val gpsStack = GPSStack()
                gpsStack.rowID = cursor.getInt(cursor.getColumnIndex("RowID"))
                gpsStack.latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"))
                gpsStack.longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"))
                gpsStack.date = cursor.getString(cursor.getColumnIndex("Date"))
                gpsStack.userServerID = cursor.getInt(cursor.getColumnIndex("UserServerID"))
                // NULL link columns come back as 0, so a row made by insertGPSDeliveryRefund has
                // deliveryID 0, deliveryTaskID 0 and a nonzero deliveryRefundID.
                gpsStack.deliveryID = cursor.getInt(cursor.getColumnIndex("Delivery_ID"))
                gpsStack.deliveryRefundID = cursor.getInt(cursor.getColumnIndex("DeliveryRefund_ID"))
                gpsStack.deliveryTaskID = cursor.getInt(cursor.getColumnIndex("DeliveryTask_ID"))
                result.add(gpsStack)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Builds the seller points list for sync, leaving out rows whose linked order or refund has no
     * server ID, and reporting links by server ID instead of local ID.
     */
    fun getListGPSSellerForSync() : ArrayList<GPSStack> {
        val result = ArrayList<GPSStack>()
        try {
            // The LEFT JOINs keep seller rows that have no matching order or refund; the missing
            // ServerID then reads as 0 through IFNULL.
            val query =
                "SELECT \n" +
                        "IFNULL(gss.ID, 0) as RowID,\n" +
                        "strftime('%Y-%m-%d %H:%M:%S', IFNULL(gss.Date, '')) as Date, \n" +
                        "IFNULL(gss.Latitude, -1) as Latitude, \n" +
                        "IFNULL(gss.Longitude, '') as Longitude, \n" +
                        "IFNULL(gss.User_ServerID, 0) as UserServerID, \n" +
                        "IFNULL(gss.Order_ID, 0) as Order_ID, \n" +
                        "IFNULL(o.ServerID, 0) as Order_ServerID, \n" +
                        "IFNULL(gss.OrderRefund_ID, 0) as OrderRefund_ID, \n" +
                        "IFNULL(orr.ServerID, 0) as OrderRefund_ServerID \n" +
                        "FROM ${SQLiteDB.TABLE_GPSSellerStack} gss \n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_Orders} AS o ON gss.Order_ID = o.ID \n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_OrderRefunds} AS orr ON gss.OrderRefund_ID = orr.ID "
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                // && binds tighter than || in the test below, so Order_ID 12 with ServerID 0 is
                // skipped, Order_ID 12 with ServerID 4051 is kept, and Order_ID 0 passes because
                // it has no link.
                val orderID = cursor.getInt(cursor.getColumnIndex("Order_ID"))
                val orderServerID = cursor.getInt(cursor.getColumnIndex("Order_ServerID"))
                val orderRefundID = cursor.getInt(cursor.getColumnIndex("OrderRefund_ID"))
                val orderRefundServerID = cursor.getInt(cursor.getColumnIndex("OrderRefund_ServerID"))
                // Skip points whose order or refund has no server ID yet
                if (orderID > 0 && orderServerID == 0 || orderRefundID > 0 && orderRefundServerID == 0) continue

                val gpsStack = GPSStack()
                gpsStack.rowID = cursor.getInt(cursor.getColumnIndex("RowID"))
                gpsStack.latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"))
                gpsStack.longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"))
                gpsStack.date = cursor.getString(cursor.getColumnIndex("Date"))
                gpsStack.userServerID = cursor.getInt(cursor.getColumnIndex("UserServerID"))
                // orderID and orderRefundID now hold server IDs, so these objects should not be
                // passed back to methods that expect local order IDs.
                gpsStack.orderID = orderServerID
                gpsStack.orderRefundID = orderRefundServerID
                result.add(gpsStack)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }
}
