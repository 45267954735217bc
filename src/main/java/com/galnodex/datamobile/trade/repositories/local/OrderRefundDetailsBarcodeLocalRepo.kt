/*
 * Keeps barcode rows that belong to order refund details in a local SQLite table, reached through
 * the shared SQLiteDB instance. insertOrUpdate counts the rows of one detail that carry a given
 * full barcode, then hands off to updateInDBByServerID or insertInDB. Every method that returns
 * barcode objects selects the same column aliases and passes each cursor row to readFromCursor, so
 * a renamed column must change in those SELECTs and in readFromCursor together. Failures are
 * caught and turned into false, null or an empty or partial list, and are reported through
 * Utils.showError, ExceptionModel or a printed stack trace.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.extensions.toSql
import com.galnodex.datamobile.trade.common.extensions.toSqlNotNull
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode

/**
 * Holds no state; each method fetches SQLiteDB.getInstance() itself, so instances can be created
 * freely.
 */
class OrderRefundDetailsBarcodeLocalRepo {
    /**
     * The ID column is not in the insert list, so its value comes from the table itself; readers
     * later return it as RowID in innerID. On any failure the error is shown to the user and false
     * is returned instead of throwing.
     */
    fun insertInDB(orderRefundDetailsBarcode: OrderRefundDetailsBarcode): Boolean {
        try {
            val sql =
                """
                |INSERT INTO ${SQLiteDB.TABLE_OrderRefundDetailsBarcode} 
                |   (OrderRefundDetails_ID, ServerID, ArtChar_ID, BarcodeRaw, BarcodeFull, BarcodeKiz, BarcodeGs1, Coef)  
                |VALUES (
                |   ${orderRefundDetailsBarcode.orderRefundDetailsId},
                |   ${orderRefundDetailsBarcode.serverID},
                |   ${orderRefundDetailsBarcode.artCharId},
                |   ${orderRefundDetailsBarcode.barcodeRaw.toSqlNotNull()},
                |   ${orderRefundDetailsBarcode.barcodeFull.toSqlNotNull()},
                |   ${orderRefundDetailsBarcode.barcodeKiz.toSqlNotNull()},
                |   ${orderRefundDetailsBarcode.barcodeGs1.toSqlNotNull()},
                |   ${orderRefundDetailsBarcode.coef.toSql()}
                |)
                """.trimMargin()
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_insert_order_item), e.message)
            return false
        }
    }

    fun insertOrUpdate(orderRefundDetailsBarcode: OrderRefundDetailsBarcode): Boolean {
        // The if/else is the last expression of the try, so the result is whatever the chosen
        // update or insert returns. Example: detail 7 has one row whose BarcodeKiz equals the
        // scanned full barcode, so Qty is 1 and that row is updated; with no match Qty is 0 and a
        // new row is inserted.
        return try {
            // Rows of the same detail whose raw, full or KIZ barcode matches the full barcode
            val barcodeFull = orderRefundDetailsBarcode.barcodeFull.toSqlNotNull()
            val sql =
                """
                |SELECT COUNT(OrderRefundDetails_ID) AS Qty  
                |FROM ${SQLiteDB.TABLE_OrderRefundDetailsBarcode} 
                |WHERE OrderRefundDetails_ID = ${orderRefundDetailsBarcode.orderRefundDetailsId}  
                |   AND (BarcodeRaw = ${barcodeFull}
                |       OR BarcodeFull = $barcodeFull
                |       OR BarcodeKiz = $barcodeFull)
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            var result = 0
            // COUNT with no GROUP BY yields exactly one row, so the loop runs once and result
            // holds the count.
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            if (result > 0) {
                // This update is keyed by OrderRefundDetails_ID and the matching barcode, not by
                // ServerID or ID. Only the rows of that detail that matched get these barcode and
                // coefficient values.
                updateInDBByServerID(orderRefundDetailsBarcode)
            } else {
                // insertInDB and updateInDBByServerID catch their own errors and show them, so the
                // outer catch below only sees failures of the count query, which are logged rather
                // than shown.
                insertInDB(orderRefundDetailsBarcode)
            }
        } catch (ex: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.DATABASE, ex)
            false
        }
    }

    /**
     * Deletes by the local ID column, the value readers return as RowID, not by ServerID. execSQL
     * reports no affected-row count, so an ID that matches nothing still returns true.
     */
    fun deleteFromDBByRowID(rowID: Int): Boolean {
        return try {
            val sql = "DELETE FROM ${SQLiteDB.TABLE_OrderRefundDetailsBarcode} WHERE ID = $rowID"
            SQLiteDB.getInstance().execSQL(sql)

            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_data_matrix), ex.message)
            false
        }
    }

    /**
     * The WHERE clause filters on OrderRefundDetails_ID and on a raw, full or KIZ barcode equal to
     * the full barcode, so only matching rows of one detail are overwritten. A null property is
     * interpolated as the text null, which SQLite stores
     * as NULL.
     */
    fun updateInDBByServerID(orderRefundDetailsBarcode: OrderRefundDetailsBarcode): Boolean {
        return try {
            // A null barcodeFull becomes an empty string bound to all three placeholders, so only
            // rows whose raw, full or KIZ column holds an empty string can match.
            val barcodeFull = orderRefundDetailsBarcode.barcodeFull ?: ""
            val sql =
                """
                |UPDATE ${SQLiteDB.TABLE_OrderRefundDetailsBarcode}
                |SET 
                |    BarcodeRaw = ${orderRefundDetailsBarcode.barcodeRaw?.toSqlNotNull()},
                |    BarcodeFull = ${orderRefundDetailsBarcode.barcodeFull?.toSqlNotNull()},
                |    BarcodeKiz = ${orderRefundDetailsBarcode.barcodeKiz?.toSqlNotNull()},
                |    BarcodeGs1 = ${orderRefundDetailsBarcode.barcodeGs1?.toSqlNotNull()},
                |    Coef = ${orderRefundDetailsBarcode.coef?.toSql()}
                |WHERE OrderRefundDetails_ID = ${orderRefundDetailsBarcode.orderRefundDetailsId}
                |   AND (BarcodeRaw = ?
                |       OR BarcodeFull = ?
                |       OR BarcodeKiz = ?)
                 """.trimMargin()
            SQLiteDB.getInstance().execSQL(sql, arrayOf(barcodeFull, barcodeFull, barcodeFull))
            true
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_order_item), e.message)
            false
        }
    }

    /**
     * Writes only ServerID onto the row whose local ID equals innerID; the barcode columns and
     * Coef are left as they are. An innerID with no row changes nothing and still returns true.
     */
    fun updateServerID(orderRefundDetailsBarcode: OrderRefundDetailsBarcode): Boolean {
        return try {
            val sql =
                """
                |UPDATE ${SQLiteDB.TABLE_OrderRefundDetailsBarcode}
                |SET 
                | ServerID = ${orderRefundDetailsBarcode.serverID} 
                | WHERE ID = ${orderRefundDetailsBarcode.innerID}
                """.trimMargin()
            SQLiteDB.getInstance().execSQL(sql)
            true
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_order_item), e.message)
            false
        }
    }

    /**
     * Needs a cursor positioned on a row that has the aliases RowID, ServerID,
     * OrderRefundDetails_ID, ArtChar_ID, BarcodeRaw, BarcodeFull, BarcodeKiz, BarcodeGs1 and Coef.
     * A missing alias gives getColumnIndex a result of -1, the getter then throws, and the method
     * returns null.
     */
    fun readFromCursor(cursor: Cursor): OrderRefundDetailsBarcode? {
        return try {
            val result = OrderRefundDetailsBarcode()
            result.apply {
                innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
                serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                orderRefundDetailsId = cursor.getInt(cursor.getColumnIndex("OrderRefundDetails_ID"))
                artCharId = cursor.getInt(cursor.getColumnIndex("ArtChar_ID"))
                // The barcode columns are not wrapped in IFNULL by the queries, so a NULL column
                // becomes a null string here.
                barcodeRaw = cursor.getString(cursor.getColumnIndex("BarcodeRaw"))
                barcodeFull = cursor.getString(cursor.getColumnIndex("BarcodeFull"))
                barcodeKiz = cursor.getString(cursor.getColumnIndex("BarcodeKiz"))
                barcodeGs1 = cursor.getString(cursor.getColumnIndex("BarcodeGs1"))
                // Coef is not wrapped in IFNULL either; on Android's SQLite cursor getDouble reads
                // a NULL as 0.0, so a missing coefficient cannot be told apart from zero.
                coef = cursor.getDouble(cursor.getColumnIndex("Coef"))
            }

            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * If several rows matched, the last one read wins; no match, or a read failure, leaves null.
     */
    fun getByRowID(rowID: Int): OrderRefundDetailsBarcode? {
        var result: OrderRefundDetailsBarcode? = null
        try {
            val sql =
                """
                |SELECT   
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(OrderRefundDetails_ID, 0) as OrderRefundDetails_ID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM ${SQLiteDB.TABLE_OrderRefundDetailsBarcode}
                |WHERE ID = $rowID
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_item), ex.message)
        }

        return result
    }

    /**
     * The WHERE compares the stored ServerID, not the IFNULL value, so rows whose ServerID is NULL
     * are not found by passing 0 even though readers report them as 0. When more than one row
     * shares a ServerID, the last row read is returned.
     */
    fun getByServerID(serverID: Int): OrderRefundDetailsBarcode? {
        var result: OrderRefundDetailsBarcode? = null
        try {
            val sql =
                """
                |SELECT   
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(OrderRefundDetails_ID, 0) as OrderRefundDetails_ID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM ${SQLiteDB.TABLE_OrderRefundDetailsBarcode}
                |WHERE ServerID = $serverID
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_item), ex.message)
        }

        return result
    }


    /**
     * Uses the same match as insertOrUpdate: a row of the given detail whose raw, full or KIZ
     * barcode equals the passed barcode. Returns the last matching row read, or null when none
     * matches.
     */
    fun getByRowIDAndDataMatrix(orderRefundDetailsID: Int, barcode: String): OrderRefundDetailsBarcode? {
        var result: OrderRefundDetailsBarcode? = null
        try {
            val barcodeFull = barcode.toSqlNotNull()
            val sql =
                """
                |SELECT   
                |   IFNULL(ID, 0) AS RowID,
                |   IFNULL(ServerID, 0) AS ServerID,
                |   IFNULL(OrderRefundDetails_ID, 0) as OrderRefundDetails_ID,
                |   IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM ${SQLiteDB.TABLE_OrderRefundDetailsBarcode}
                |WHERE OrderRefundDetails_ID = $orderRefundDetailsID
                |   AND (BarcodeRaw = $barcodeFull
                |        OR BarcodeFull = $barcodeFull
                |        OR BarcodeKiz = $barcodeFull)
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }

    /**
     * Rows that readFromCursor cannot read are skipped rather than ending the loop. If the query
     * or cursor fails midway, the rows collected so far are still returned, so an empty list can
     * mean either no rows or an early error.
     */
    fun getListByOrderRefundDetailId(orderRefundDetailId: Int): MutableList<OrderRefundDetailsBarcode> {
        val listResult = mutableListOf<OrderRefundDetailsBarcode>()
        try {
            val sql =
                """
                |SELECT   
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(OrderRefundDetails_ID, 0) as OrderRefundDetails_ID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM ${SQLiteDB.TABLE_OrderRefundDetailsBarcode}
                |WHERE OrderRefundDetails_ID = $orderRefundDetailId
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val item = readFromCursor(cursor)
                if (item != null) {
                    listResult.add(item)
                }
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return listResult
    }

    /**
     * Same result as getListByOrderRefundDetailId, keyed by the detail's innerID, the local ID of
     * the detail row, and returned as an ArrayList.
     */
    fun getList(orderRefundDetail: OrderRefundDetail): ArrayList<OrderRefundDetailsBarcode> {
        val listResult = arrayListOf<OrderRefundDetailsBarcode>()
        try {
            val sql =
                """
                |SELECT    
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(OrderRefundDetails_ID, 0) as OrderRefundDetails_ID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM ${SQLiteDB.TABLE_OrderRefundDetailsBarcode}
                |WHERE OrderRefundDetails_ID = ${orderRefundDetail.innerID}
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val item = readFromCursor(cursor)
                if (item != null) {
                    listResult.add(item)
                }
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return listResult
    }
}
