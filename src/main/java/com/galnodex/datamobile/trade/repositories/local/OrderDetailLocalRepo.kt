/*
 * Reads and writes order line rows in the local order-details table through the shared SQLiteDB
 * instance, building each SQL statement as a string with the values interpolated. Write methods
 * return true once the statement runs, and return false after reporting the failure through
 * Utils.showError; updateServerID only prints the stack trace. Read methods join order lines with
 * article characteristics, prices and, for single lookups, barcodes. They merge rows of the same
 * article by summing Qty and Price, then map each result row to an OrderDetail through
 * readFromCursor. readFromCursor may run a further query for complex details. insert calls
 * getCountInDB first to choose between updating an existing row and inserting a new one.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.Price

import java.util.ArrayList

/**
 * Holds no fields; every method fetches the database from SQLiteDB.getInstance(), so instances can
 * be created wherever they are needed.
 */
class OrderDetailLocalRepo {
    /**
     * The UPDATE branch targets orderDetail.innerID, not a row looked up by article, so the
     * caller's object must already carry the local ID of the existing row for that article.
     */
    fun insert(orderDetail: OrderDetail): Boolean {
        try {
            // An article already present in the order updates its row instead of adding a new one
            val cnt = getCountInDB(orderDetail.orderInnerID, orderDetail.artChar.serverID)
            // cnt is the summed quantity of this article in this order, read as an integer. For
            // example, existing rows with Qty 3 give 3, which leads to UPDATE. With no rows, SUM
            // yields NULL, which getInt reads as 0, so the code inserts. Rows whose quantities
            // total 0 or less also lead to INSERT.
            val sql = if (cnt > 0)
                "UPDATE ${SQLiteDB.TABLE_OrderDetails}\n" +
                        "SET \n" +
                        "   Qty = ${orderDetail.qty}, \n" +
                        "    Price = ${orderDetail.price} \n" +
                        " WHERE ID = ${orderDetail.innerID}"
            else
                "INSERT INTO ${SQLiteDB.TABLE_OrderDetails} " +
                        "(Qty, Price, ServerID, ArtChar_ServerID, Order_ID)  " +
                        "VALUES ('${orderDetail.qty}', \n" +
                        "'${orderDetail.price}', \n" +
                        "'${orderDetail.serverID}', \n" +
                        "'${orderDetail.artChar.serverID}', \n" +
                        "'${orderDetail.orderInnerID}')"
            // A malformed statement or a database error throws here and is reported by the catch
            // below.
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_insert_order_item),
                ex.message
            )
        }
        return false
    }

    /**
     * Deletes only the one row with this local ID. Other rows for the same article in the order,
     * which the read queries merge into one entry, stay in place, and rows in OrderComplexDetails
     * are not touched here.
     */
    fun remove(orderDetail: OrderDetail): Boolean {
        try {
            val sql = " DELETE FROM ${SQLiteDB.TABLE_OrderDetails} \n" +
                    "WHERE ID = ${orderDetail.innerID}"
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_remove_detail_from_order),
                ex.message
            )
        }
        return false
    }

    /**
     * Sets Qty on the single row only. Because the reads sum all rows of an article, the quantity
     * shown afterwards is this value plus that of any other rows for the same article.
     */
    fun changeQty(orderDetail: OrderDetail): Boolean {
        try {
            val sql = " UPDATE ${SQLiteDB.TABLE_OrderDetails} \n" +
                    "SET  Qty = ${orderDetail.qty} \n" +
                    "WHERE ID = ${orderDetail.innerID}"
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_change_order_detail),
                ex.message
            )
        }
        return false
    }

    /**
     * Same update as the OrderDetail overload, for callers that hold only the local row ID.
     */
    fun changeQty(rowID: Int, qty: Int): Boolean {
        try {
            val sql = " UPDATE ${SQLiteDB.TABLE_OrderDetails} \n" +
                    "SET  Qty = $qty \n" +
                    "WHERE ID = $rowID"
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_change_order_detail),
                ex.message
            )
        }
        return false
    }

    /**
     * Returns 0 both when no row has this ID and when the query fails, so callers cannot tell
     * these cases apart.
     */
    fun getQty(rowID: Int): Int {
        try {
            val sql = " SELECT Qty FROM ${SQLiteDB.TABLE_OrderDetails} \n" +
                    "WHERE ID = $rowID"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            var qty = 0
            // getInt truncates a fractional quantity, so a stored 2.5 comes back as 2. If several
            // rows matched, the last one read wins.
            while (cursor.moveToNext()) {
                qty = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            return qty
        } catch (ex: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_order_detail_qty),
                ex.message
            )
        }
        return 0
    }

    /**
     * Like changeQty, this changes only the one row. A merged view shows the sum of Price over all
     * rows of the article.
     */
    fun changePrice(orderDetail: OrderDetail): Boolean {
        try {
            val sql = " UPDATE ${SQLiteDB.TABLE_OrderDetails} \n" +
                    "SET  Price = ${orderDetail.price} \n" +
                    "WHERE ID = ${orderDetail.innerID}"
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_change_order_detail),
                ex.message
            )
        }
        return false
    }

    /**
     * Writes the given ServerID onto the local row. A failure is only printed, with no message
     * shown to the user, and the method returns false.
     */
    fun updateServerID(serverID: Int, orderDetail: OrderDetail): Boolean {
        try {
            val sql = " UPDATE ${SQLiteDB.TABLE_OrderDetails} \n" +
                    "SET  ServerID = ${serverID} \n" +
                    "WHERE ID = ${orderDetail.innerID}"
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Returns one entry per article in the order, or an empty list on failure. For example, two
     * rows for the same article with Qty 2 and 3 and Price 10 each become one entry with Qty 5 and
     * Price 20. ID and ServerID are bare columns in the grouped query, so SQLite takes them from
     * one row of the group.
     */
    fun getList(orderID: Int): ArrayList<OrderDetail> {
        val result: ArrayList<OrderDetail> = arrayListOf()
        try {
            // The inner join drops lines whose article is not in ArtChars. The outer WHERE Qty > 0
            // hides articles whose summed quantity is zero or negative. A missing price row gives
            // base prices of 0, and several price rows for one article repeat that entry. The two
            // trailing subqueries yield 1 or 0, and readFromCursor uses them to load complex
            // details and set hasComplexArts.
            val sql =
                "SELECT   IFNULL(od.ID, 0) AS RowID,\n" +
                        "                 IFNULL(od.ServerID, 0) as ServerID,\n" +
                        "                 IFNULL(od.Qty, 0) as Qty,\n" +
                        "                 IFNULL(od.Price, 0) as Price,\n" +
                        "                 IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "                 IFNULL(ac.Name, '') AS Name,\n" +
                        "                 IFNULL(ac.Art_ServerID, 0) AS ArtID,\n" +
                        "                 IFNULL(ac.NDS, 0) AS NDS,\n" +
                        "                 IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "                 IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                        "                 IFNULL(p.Price, 0) as BasePrice,\n" +
                        "                 IFNULL(p.PriceSale, 0) as BasePriceSale,\n" +
                        "                 IFNULL(od.Order_ID, 0) as OrderID, \n" +
                        "                 IFNULL((SELECT 1 FROM OrderComplexDetails WHERE OrderDetail_ID = od.ID LIMIT 1), 0) as HasComplexDetails, \n" +
                        "                 IFNULL((SELECT 1 FROM ComplexArtChars WHERE Parent_ServerID = od.ArtChar_ServerID LIMIT 1), 0) as HasComplexArtChars \n" +
                        "FROM (\n" +
                        "  SELECT ID,\n" +
                        "          SUM(Qty) as Qty,\n" +
                        "          SUM(Price) as Price,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          Order_ID\n" +
                        "  FROM ${SQLiteDB.TABLE_OrderDetails}\n" +
                        "  WHERE Order_ID = $orderID\n" +
                        "  GROUP BY ArtChar_ServerID\n" +
                        " ) as od\n" +
                        "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON od.ArtChar_ServerID = ac.ServerID\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON od.ArtChar_ServerID = p.ArtChar_ServerID\n" +
                        "WHERE Qty > 0"

            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            try {
                while (cursor.moveToNext()) {
                    // readFromCursor returns null when a row cannot be mapped. The !! then throws,
                    // the outer catch reports the error, and the list returned holds only the
                    // entries read before that row.
                    result.add(readFromCursor(cursor)!!)
                }
            } finally {
                // Closes the cursor even when mapping a row throws.
                cursor.close()
            }
        } catch (ex: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_order_items),
                ex.message
            )
        }
        return result
    }

    /**
     * Despite its name, this returns the summed Qty of one article in one order, truncated to an
     * integer. It returns 0 when there are no rows, because SUM gives NULL and getInt reads that
     * as 0, and also on error.
     */
    fun getCountInDB(orderID: Int, charID: Int): Int {
        try {
            val sql = " SELECT SUM(Qty) as Qty\n" +
                    "FROM ${SQLiteDB.TABLE_OrderDetails}\n" +
                    " WHERE Order_ID = $orderID \n" +
                    "       AND ArtChar_ServerID = $charID"

            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            var cnt = 0
            while (cursor.moveToNext()) {
                cnt = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            return cnt
        } catch (ex: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_count_order_items),
                ex.message
            )
        }
        return 0
    }

    /**
     * Has no try block of its own. A query failure propagates to readFromCursor, whose catch then
     * returns null for the whole order line.
     */
    private fun getComplexDetailList(orderID: Int): ArrayList<OrderComplexDetail> {
        val list: ArrayList<OrderComplexDetail> = arrayListOf()
        // The inner joins drop complex detail rows whose complex characteristic, or the article
        // that characteristic points to, is missing from the local tables.
        var sql: String =
            "SELECT IFNULL(ocd.ID, 0) AS RowID,\n" +
                    "           IFNULL(ocd.ServerID, 0) as ServerID,\n" +
                    "           IFNULL(ocd.OrderDetail_ID, 0) as OrderDetailID,\n" +
                    "           IFNULL(ocd.ComplexArtChar_ServerID, 0) as ComplexArtCharServerID,\n" +
                    "           IFNULL(ocd.Qty, 0) as Qty,\n" +
                    "           IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "           IFNULL(ac.Name, '') AS ArtCharName\n" +
                    "FROM OrderComplexDetails AS ocd \n" +
                    " INNER JOIN ${SQLiteDB.TABLE_ComplexArtChars} AS cac ON ocd.ComplexArtChar_ServerID = cac.ServerID\n" +
                    "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON cac.ArtChar_ServerID = ac.ServerID\n" +
                    "WHERE OrderDetail_ID = $orderID"

        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        while (cursor.moveToNext()) {
            list.add(readFromComplexDetailCursor(cursor))
        }
        cursor.close()
        return list
    }

    /**
     * Returns the merged line for one article in one order, or null when the order has no such
     * article or the query fails. Unlike getList, there is no Qty > 0 filter, and the HasComplex
     * columns are not selected, so readFromCursor leaves complex details unset.
     */
    fun getByArtCharID(orderID: Int, artCharID: Int): OrderDetail? {
        var orderDetail: OrderDetail? = null
        try {
            val sql =
                "SELECT   IFNULL(od.ID, 0) AS RowID,\n" +
                        "         IFNULL(od.ServerID, 0) as ServerID,\n" +
                        "         IFNULL(od.Qty, 0) as Qty,\n" +
                        "         IFNULL(od.Price, 0) as Price,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtID,\n" +
                        "         IFNULL(ac.NDS, 0) AS NDS,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                        "         IFNULL(b.Coef, 1) AS Coef,\n" +
                        "         IFNULL(b.Unit_Name, '') AS Unit_Name,\n" +
                        "         IFNULL(p.Price, 0) as BasePrice,\n" +
                        "         IFNULL(p.PriceSale, 0) as BasePriceSale,\n" +
                        "         IFNULL(od.Order_ID, 0) as OrderID\n" +
                        "FROM (\n" +
                        "  SELECT ID,\n" +
                        "          SUM(Qty) as Qty,\n" +
                        "          SUM(Price) as Price,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          Order_ID\n" +
                        "  FROM ${SQLiteDB.TABLE_OrderDetails}\n" +
                        "  WHERE Order_ID = $orderID\n" +
                        "       AND ArtChar_ServerID = $artCharID\n" +
                        "  GROUP BY ArtChar_ServerID\n" +
                        ") as od\n" +
                        "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON od.ArtChar_ServerID = ac.ServerID\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON od.ArtChar_ServerID = p.ArtChar_ServerID\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_Barcodes} AS b ON b.ArtChar_ServerID = ac.ServerID"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            // The left joins to prices and barcodes can yield several rows for the same merged
            // line. Each pass rebuilds the object, and the last row read is the one returned.
            while (cursor.moveToNext()) {
                orderDetail = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: java.lang.Exception) {
            // Logs the stack trace and also shows the error to the user; orderDetail stays null in
            // that case.
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_order_item),
                ex.message
            )
        }
        return orderDetail
    }

    /**
     * The inner SELECT aggregates without GROUP BY, so it returns one row even when no line has
     * this ID. That row's ArtChar_ServerID is then NULL, the inner join to ArtChars drops it, and
     * the method returns null.
     */
    fun getByRowID(rowID: Int): OrderDetail? {
        var orderDetail: OrderDetail? = null
        try {
            val sql =
                "SELECT    IFNULL(od.ID, 0) AS RowID,\n" +
                        "         IFNULL(od.ServerID, 0) as ServerID,\n" +
                        "         IFNULL(od.Qty, 0) as Qty,\n" +
                        "         IFNULL(od.Price, 0) as Price,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtID,\n" +
                        "         IFNULL(ac.NDS, 0) AS NDS,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                        "         IFNULL(b.Coef, 1) AS Coef,\n" +
                        "         IFNULL(b.Unit_Name, '') AS Unit_Name,\n" +
                        "         IFNULL(p.Price, 0) as BasePrice,\n" +
                        "         IFNULL(p.PriceSale, 0) as BasePriceSale,\n" +
                        "         IFNULL(od.Order_ID, 0) as OrderID\n" +
                        "FROM (\n" +
                        "  SELECT ID,\n" +
                        "          SUM(Qty) as Qty,\n" +
                        "          SUM(Price) as Price,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          Order_ID\n" +
                        "  FROM ${SQLiteDB.TABLE_OrderDetails}\n" +
                        "  WHERE ID = $rowID\n" +
                        ") as od\n" +
                        "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON od.ArtChar_ServerID = ac.ServerID\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON od.ArtChar_ServerID = p.ArtChar_ServerID\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_Barcodes} AS b ON b.ArtChar_ServerID = ac.ServerID"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            // As in getByArtCharID, several price or barcode rows for the line leave the last
            // mapped row as the result.
            while (cursor.moveToNext()) {
                orderDetail = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_order_item),
                ex.message
            )
        }
        return orderDetail
    }

    /**
     * Expects the column aliases produced by getComplexDetailList. Qty is read as a float here,
     * while readFromCursor reads order line quantities as doubles.
     */
    fun readFromComplexDetailCursor(cursor: Cursor): OrderComplexDetail {
        val obj = OrderComplexDetail()
        obj.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
        obj.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
        obj.orderDetail_ID = cursor.getInt(cursor.getColumnIndex("OrderDetailID"))
        obj.qty = cursor.getFloat(cursor.getColumnIndex("Qty"))
        // The nested ComplexArtChar and ArtChar carry only the server IDs and the name that the
        // query selects.
        val complexArtChar = ComplexArtChar()
        complexArtChar.serverID = cursor.getInt(cursor.getColumnIndex("ComplexArtCharServerID"))
        val artChar = ArtChar()
        artChar.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
        artChar.name = cursor.getString(cursor.getColumnIndex("ArtCharName"))
        complexArtChar.artChar = artChar
        obj.complexArtChar = complexArtChar
        return obj
    }

    /**
     * Looks up columns by alias. getColumnIndex returns -1 for a column the query did not select,
     * and reading at -1 throws, which the catch turns into a null result. Every caller's query
     * must therefore supply RowID, ServerID, Qty, Price, OrderID, ArtID, ArtCharServerID, NDS,
     * Name, FiscalTags, SubjectType, BasePrice and BasePriceSale.
     */
    fun readFromCursor(cursor: Cursor): OrderDetail? {
        try {
            val obj = OrderDetail()
            obj.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
            obj.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            obj.qty = cursor.getDouble(cursor.getColumnIndex("Qty"))
            obj.price = cursor.getDouble(cursor.getColumnIndex("Price"))
            obj.orderInnerID = cursor.getInt(cursor.getColumnIndex("OrderID"))
            obj.artChar.artServerID = cursor.getInt(cursor.getColumnIndex("ArtID"))
            obj.artChar.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
            // The tax rate is stored as a number and converted to the enum by
            // DMEnums.NDS.doubleToNDS.
            obj.artChar.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            obj.artChar.name = cursor.getString(cursor.getColumnIndex("Name"))
            obj.artChar.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))
            // SubjectType is stored as an ordinal index into values(). The default 0 supplied by
            // IFNULL maps to the first constant, and an index past the end throws, which makes the
            // method return null.
            obj.artChar.subjectType = DMEnums.SubjectType.values()[cursor.getInt(cursor.getColumnIndex("SubjectType"))]
            // Only the getList query selects HasComplexDetails, so complex details are loaded just
            // for list reads. That load runs a separate query for each line that has them.
            if (cursor.getColumnIndex("HasComplexDetails") > -1) {
                obj.setHasComplexDetails(cursor.getInt(cursor.getColumnIndex("HasComplexDetails")) > 0)
                if (obj.hasComplexDetails()) {
                    // Complex details reference the local row ID, as in the HasComplexDetails subquery
                    obj.complexDetails = getComplexDetailList(obj.innerID)
                }
            }
            // Optional for the same reason; when the column is absent, hasComplexArts keeps
            // whatever value the new OrderDetail's ArtChar starts with.
            if (cursor.getColumnIndex("HasComplexArtChars") > -1) {
                obj.artChar.hasComplexArts =
                    cursor.getInt(cursor.getColumnIndex("HasComplexArtChars")) > 0
            }
            // A new Price is attached for every row, filled from the Prices join; both values are
            // 0 when the article has no price row.
            obj.artChar.price = Price()
            obj.artChar.price!!.priceValue = cursor.getDouble(cursor.getColumnIndex("BasePrice"))
            obj.artChar.price!!.priceSaleValue =
                cursor.getDouble(cursor.getColumnIndex("BasePriceSale"))

            return obj
        } catch (ex: java.lang.Exception) {
            // Any failure while mapping prints the stack trace and returns null; getList's !!
            // turns that null into an error.
            ex.printStackTrace()
        }
        return null
    }
}
