/*
 * Stores and reads refund line items in a local SQLite table through the SQLiteDB singleton,
 * building each statement as text with the item's values written straight into it. Every method
 * catches any exception, shows a localized message through Utils.showError, and returns a fallback
 * instead of throwing: 0, -1, false, null or an empty or partial list. All readers join the item
 * table to the ArtChars table and pass each row to readFromCursor, so their SELECT lists must keep
 * the column aliases that readFromCursor looks up. Writers find a row either by its local ID
 * column (innerID) or by ServerID, and the class holds no state of its own.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail

/**
 * Репозиторий для работы с Refund документами
 */
class OrderRefundDetailLocalRepo {
    /**
     * Counts item rows that match ServerID, Price and SumOfSale, and also NDS when nds is set.
     * COUNT(Qty) yields one row aliased Qty, so the loop reads that single value. For serverID 15,
     * price 100.0, sumOfSale 90.0 and nds null, the WHERE has three conditions and returns how
     * many such rows have a non-null Qty. A failure also returns 0, which callers cannot tell
     * apart from no match.
     */
    fun getCountInDBAllParams(orderRefundDetail: OrderRefundDetail): Int {
        return try {
            var count = 0
            val cursor = SQLiteDB.getInstance().rawQuery(" SELECT COUNT(Qty) as Qty" +
                    "\nFROM ${SQLiteDB.TABLE_OrderRefundDetails}" +
                    "\n WHERE ServerID = ${orderRefundDetail.serverID}" +
                    " \n        AND Price = ${orderRefundDetail.price}" +
                    " \n        AND SumOfSale = ${orderRefundDetail.sumOfSale} \n " +
                    if (orderRefundDetail.nds != null) "       AND NDS = ${DMEnums.NDS.ndsToInt(orderRefundDetail.nds)} \n " else "", null)
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            count
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_refund_items), ex.message)
            0
        }
    }

    /**
     * Adds one item row linked to its refund through orderRefund.innerID and to its goods through
     * artChar.serverID. It returns the ID that SQLQuery.getLastAutoincrementID reports for the
     * table, or -1 if the insert or that lookup throws.
     */
    fun insertInDB(orderRefundDetail: OrderRefundDetail): Int {
        try {
            SQLiteDB.getInstance().execSQL("INSERT INTO ${SQLiteDB.TABLE_OrderRefundDetails}" +
                    " (Qty, Price, SumOfSale, NDS, ServerID, ArtChar_ServerID, OrderRefund_ID) \n " +
                    "VALUES (\n" +
                    "'${orderRefundDetail.qty}', \n" +
                    "'${orderRefundDetail.price}', \n" +
                    "'${orderRefundDetail.sumOfSale}', \n" +
                    "'${DMEnums.NDS.ndsToInt(orderRefundDetail.nds)}', \n" +
                    "'${orderRefundDetail.serverID}', \n" +
                    "'${orderRefundDetail.artChar.serverID}', \n" +
                    "'${orderRefundDetail.orderRefund?.innerID}' \n" +
                    ")")
            // Reads the new ID in a separate step after the insert, so it relies on no other
            // insert into this table coming in between.
            return SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderRefundDetails)
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_insert_refund_item), ex.message)
            return -1
        }
    }

    /**
     * Changes only Qty, on the row whose local ID equals innerID. An innerID with no matching row
     * changes nothing and still returns true.
     */
    fun updateQtyByRowId(orderRefundDetail: OrderRefundDetail): Boolean {
        return try {
            SQLiteDB.getInstance().execSQL("UPDATE " +SQLiteDB.TABLE_OrderRefundDetails+ "\n"+
                    "SET \n"+
                    " Qty = ${orderRefundDetail.qty}"+
                    " \n WHERE ID = ${orderRefundDetail.innerID}")
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_refund_item), ex.message)
            false
        }
    }

    /**
     * Writes the item's serverID into the row found by its local ID. Other columns are left as
     * they are, and true is returned even when no row matches.
     */
    fun updateServerID(orderRefundDetail: OrderRefundDetail): Boolean {
        return try {
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefundDetails}\n"+
                    "SET \n"+
                    " ServerID = ${orderRefundDetail.serverID}"+
                    " \n WHERE ID = ${orderRefundDetail.innerID}")
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_refund_item), ex.message)
            false
        }
    }
    /**
     * Удаление товара из документа возврата в БД по ServerID
     */
    fun deleteFromDBByServerID(orderRefundDetail: OrderRefundDetail): Boolean {
        return try {
            // No OrderRefund_ID filter is applied, so every row sharing this ServerID is deleted,
            // whatever refund it belongs to.
            SQLiteDB.getInstance().execSQL(" DELETE FROM ${SQLiteDB.TABLE_OrderRefundDetails} \n" +
                    "WHERE ServerID = ${orderRefundDetail.serverID}")
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_remove_from_refund), ex.message)
            false
        }
    }

    /**
     * Deletes exactly the row whose local ID equals innerID. Returns true even if no row matched,
     * and false only when the statement throws.
     */
    fun deleteFromDBByRowID(orderRefundDetail: OrderRefundDetail): Boolean {
        return try {
            SQLiteDB.getInstance().execSQL(" DELETE FROM ${SQLiteDB.TABLE_OrderRefundDetails} \n" +
                    "WHERE ID = ${orderRefundDetail.innerID}")
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_remove_from_refund), ex.message)
            false
        }
    }

    /**
     * Loads the items of one refund by its innerID. The inner query keeps only rows with Qty > 0,
     * and the LEFT JOIN keeps an item even when its goods are missing from ArtChars, in which case
     * IFNULL gives Name '' and 0 for the goods fields. Rows that readFromCursor cannot map are
     * skipped. On an exception the rows read so far are returned.
     */
    fun getList(orderRefund: OrderRefund): ArrayList<OrderRefundDetail> {
        val result = ArrayList<OrderRefundDetail>()
        try {
            val cursor = SQLiteDB.getInstance().rawQuery("SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                    "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                    "         IFNULL(dd.Qty, 0) as Qty,\n" +
                    "         IFNULL(dd.Price, 0) as Price,\n" +
                    "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                    "         IFNULL(dd.NDS, 0) as NDS,\n" +
                    "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "         IFNULL(ac.Name, '') AS Name,\n" +
                    "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                    "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                    "         IFNULL(dd.OrderRefund_ID, 0) AS OrderRefundID \n" +
                    "FROM (\n" +
                    "  SELECT  ID,\n" +
                    "          Qty,\n" +
                    "          Price,\n" +
                    "          SumOfSale,\n" +
                    "          NDS,\n" +
                    "          ServerID,\n" +
                    "          ArtChar_ServerID,\n" +
                    "          OrderRefund_ID\n" +
                    "  FROM ${SQLiteDB.TABLE_OrderRefundDetails}\n" +
                    "  WHERE Qty > 0 " +
                    "       AND OrderRefund_ID = ${orderRefund.innerID}\n" +
                    ") as dd\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_ArtChars}" +
                        " AS ac ON dd.ArtChar_ServerID = ac.ServerID\n", null)
            while (cursor.moveToNext()) {
                readFromCursor(cursor)?.let { result.add(it) }
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_items), ex.message)
        }
        return result
    }

    /**
     * Same query and result handling as the overload above, but it takes the refund's local ID
     * directly instead of an OrderRefund object.
     */
    fun getList(orderRefundId: Int): ArrayList<OrderRefundDetail> {
        val result = ArrayList<OrderRefundDetail>()
        try {
            val cursor = SQLiteDB.getInstance().rawQuery("SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                    "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                    "         IFNULL(dd.Qty, 0) as Qty,\n" +
                    "         IFNULL(dd.Price, 0) as Price,\n" +
                    "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                    "         IFNULL(dd.NDS, 0) as NDS,\n" +
                    "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "         IFNULL(ac.Name, '') AS Name,\n" +
                    "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                    "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                    "         IFNULL(dd.OrderRefund_ID, 0) AS OrderRefundID \n" +
                    "FROM (\n" +
                    "  SELECT  ID,\n" +
                    "          Qty,\n" +
                    "          Price,\n" +
                    "          SumOfSale,\n" +
                    "          NDS,\n" +
                    "          ServerID,\n" +
                    "          ArtChar_ServerID,\n" +
                    "          OrderRefund_ID\n" +
                    "  FROM ${SQLiteDB.TABLE_OrderRefundDetails}\n" +
                    "  WHERE Qty > 0 " +
                    "       AND OrderRefund_ID = $orderRefundId\n" +
                    ") as dd\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_ArtChars}" +
                    " AS ac ON dd.ArtChar_ServerID = ac.ServerID\n", null)
            while (cursor.moveToNext()) {
                readFromCursor(cursor)?.let { result.add(it) }
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_items), ex.message)
        }
        return result
    }

    /**
     * Finds one item by its local ID. The INNER JOIN drops the row when its ArtChar_ServerID has
     * no ArtChars match, so such an item returns null just as a missing ID does.
     */
    fun getByRowID(rowID: Int): OrderRefundDetail? {
        var result: OrderRefundDetail? = null
        try {
            val cursor = SQLiteDB.getInstance().rawQuery("SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                    "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                    "         IFNULL(dd.Qty, 0) as Qty,\n" +
                    "         IFNULL(dd.Price, 0) as Price,\n" +
                    "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                    "         IFNULL(dd.NDS, 0) as NDS,\n" +
                    "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "         IFNULL(ac.Name, '') AS Name,\n" +
                    "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                    "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                    "         IFNULL(dd.OrderRefund_ID, 0) AS OrderRefundID \n" +
                    "FROM ${SQLiteDB.TABLE_OrderRefundDetails} as dd \n" +
                    "INNER JOIN ${SQLiteDB.TABLE_ArtChars}" +
                    " AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                    "WHERE dd.ID = $rowID", null)
            // ID identifies a single row, so the loop body runs at most once here. Any row that
            // readFromCursor fails to map also leaves null.
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_item), ex.message)
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Finds a positive-quantity item of a refund that matches goods, price and sum of sale
     * exactly. Doubles are written in Kotlin's text form, for example 100.0, and compared with =,
     * so a stored 99.99999 does not match 100.0. If several rows match, the last one the cursor
     * returns wins.
     */
    fun getByParams(refundID: Int, artCharServerID: Int, price: Double, sumOfSale: Double): OrderRefundDetail? {
        var result: OrderRefundDetail? = null
        try {
            val cursor = SQLiteDB.getInstance().rawQuery("SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                    "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                    "         IFNULL(dd.Qty, 0) as Qty,\n" +
                    "         IFNULL(dd.Price, 0) as Price,\n" +
                    "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                    "         IFNULL(dd.NDS, 0) as NDS,\n" +
                    "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "         IFNULL(ac.Name, '') AS Name,\n" +
                    "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                    "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                    "         IFNULL(dd.OrderRefund_ID, 0) AS OrderRefundID \n" +
                    "FROM ${SQLiteDB.TABLE_OrderRefundDetails} as dd \n" +
                    "INNER JOIN ${SQLiteDB.TABLE_ArtChars}" +
                    " AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                    "WHERE dd.Qty > 0 " +
                    "       AND dd.OrderRefund_ID = $refundID\n" +
                    "       AND dd.ArtChar_ServerID = $artCharServerID\n" +
                    "       AND dd.Price = $price\n" +
                    "       AND dd.SumOfSale = $sumOfSale\n" +
                    "", null)
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_item), ex.message)
        }
        return result
    }

    /**
     * Merges every row of one refund for one goods item into a single result. For rows with Qty 2
     * and 3, SUM gives 5, and rows with Qty 0 or below are included because there is no Qty
     * filter. ID, Price and ServerID come from one row of the group that SQLite picks. NDS is
     * taken from ArtChars, not from the item rows.
     */
    fun getByArtCharID(orderRefundID: Int, artCharID: Int): OrderRefundDetail? {
        var result: OrderRefundDetail? = null
        try {
            // The SELECT has no SumOfSale column, so readFromCursor leaves sumOfSale at its
            // default. BasePrice is selected but is never read by readFromCursor.
            val cursor = SQLiteDB.getInstance().rawQuery("SELECT IFNULL(ord.ID, 0) AS RowID,\n" +
                    "         IFNULL(ord.ServerID, 0) as ServerID,\n" +
                    "         IFNULL(ord.Qty, 0) as Qty,\n" +
                    "         IFNULL(ord.Price, 0) as Price,\n" +
                    "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "         IFNULL(ac.Name, '') AS Name,\n" +
                    "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "         IFNULL(ac.NDS, 0) AS NDS,\n" +
                    "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                    "         IFNULL(p.Price, 0) as BasePrice,\n" +
                    "         IFNULL(ord.OrderRefund_ID, 0) as OrderRefundID\n" +
                    "FROM (\n" +
                    "  SELECT ID,\n" +
                    "          SUM(Qty) as Qty,\n" +
                    "          Price,\n" +
                    "          ServerID,\n" +
                    "          ArtChar_ServerID,\n" +
                    "          OrderRefund_ID\n" +
                    "  FROM ${SQLiteDB.TABLE_OrderRefundDetails}\n" +
                    "  WHERE OrderRefund_ID = $orderRefundID\n" +
                    "       AND ArtChar_ServerID = $artCharID\n" +
                    "  GROUP BY ArtChar_ServerID\n" +
                    ") as ord\n" +
                    "INNER JOIN ${SQLiteDB.TABLE_ArtChars}" +
                    " AS ac ON ord.ArtChar_ServerID = ac.ServerID\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Prices}" +
                    " AS p ON ord.ArtChar_ServerID = p.ArtChar_ServerID", null)
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }

    /**
     * Maps one cursor row to an OrderRefundDetail together with its nested artChar, looking up
     * columns by the aliases that the queries above define. getColumnIndex returns -1 for a
     * missing alias, and the read that follows then throws. That exception, or a SubjectType
     * outside the enum's range, turns the whole row into null instead of a partly filled object.
     */
    fun readFromCursor(cursor: Cursor): OrderRefundDetail? {
        return try {
            val orderRefundDetail = OrderRefundDetail()
            orderRefundDetail.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
            orderRefundDetail.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            orderRefundDetail.qty = cursor.getDouble(cursor.getColumnIndex("Qty"))
            orderRefundDetail.orderRefundID = cursor.getInt(cursor.getColumnIndex("OrderRefundID"))
            orderRefundDetail.price = cursor.getDouble(cursor.getColumnIndex("Price"))
            // This check is what lets getByArtCharID's query, which has no SumOfSale column, still
            // map. Index 0 is also treated as absent, but SumOfSale is never the first column in
            // these queries.
            if (cursor.getColumnIndex("SumOfSale") > 0)
                orderRefundDetail.sumOfSale = cursor.getDouble(cursor.getColumnIndex("SumOfSale"))
            // The same NDS column sets both the item's VAT and its goods' VAT.
            orderRefundDetail.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            orderRefundDetail.artChar.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))
            orderRefundDetail.artChar.subjectType =
                    DMEnums.SubjectType.values()[cursor.getInt(cursor.getColumnIndex("SubjectType"))]
            orderRefundDetail.artChar.artServerID = cursor.getInt(cursor.getColumnIndex("ArtServerID"))
            orderRefundDetail.artChar.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            orderRefundDetail.artChar.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
            orderRefundDetail.artChar.name = cursor.getString(cursor.getColumnIndex("Name"))
            orderRefundDetail
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }
}
