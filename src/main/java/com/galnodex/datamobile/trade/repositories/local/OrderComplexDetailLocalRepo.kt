/*
 * Stores and reads order complex-detail rows in the local SQLite table through raw SQL built from
 * object fields, using the shared SQLiteDB instance. Rows written by insert, changeQty, delete and
 * updateServerID are addressed by the local ID held in innerID. Reads join each row to
 * ComplexArtChars and ArtChars, and all three read queries alias their columns so readFromCursor
 * can map any of them into an OrderComplexDetail with a nested ComplexArtChar and ArtChar.
 * getByArtCharID merges duplicate rows for one complex characteristic into a single object with
 * summed Qty.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail

class OrderComplexDetailLocalRepo {

    /**
     * Chooses UPDATE or INSERT from the Qty total of existing rows with the same OrderDetail_ID
     * and ComplexArtChar_ServerID, e.g. stored rows with Qty 2 and 3 give 5, so the UPDATE branch
     * runs; that branch writes to the row named by the argument's innerID, so innerID must already
     * identify the stored row.
     */
    fun insert(orderComplexDetail: OrderComplexDetail): Boolean {
        val itemCount = this.getCountInDB(orderComplexDetail)
        val sql: String
        if (itemCount > 0)
            // If complexArtChar is null, the lookup compares against null, finds nothing, and the
            // INSERT branch's !! throws NullPointerException.
            sql = "UPDATE ${SQLiteDB.TABLE_OrderComplexDetails}" +
                    "\nSET " +
                    "\n   Qty = '${orderComplexDetail.qty}' " +
                    "\n WHERE ID = ${orderComplexDetail.innerID}"
        else
            sql = "INSERT INTO ${SQLiteDB.TABLE_OrderComplexDetails} (" +
                    "Qty, " +
                    "ServerID, " +
                    "ComplexArtChar_ServerID, " +
                    "OrderDetail_ID" +
                    ")  VALUES (" +
                    "'${orderComplexDetail.qty}', \n" +
                    "${orderComplexDetail.serverID}, \n" +
                    "${orderComplexDetail.complexArtChar!!.serverID}, \n" +
                    "${orderComplexDetail.orderDetail_ID}" +
                    ")"

        // Returns true whenever execSQL returns; an SQL failure surfaces as an exception, not as
        // false.
        SQLiteDB.getInstance().execSQL(sql)
        return true
    }

    // берем сумму Qty всех записей из БД с заданными OrderDetail_ID и ComplexArtChar_ServerID
    fun getCountInDB(orderComplexDetail: OrderComplexDetail): Int {
        var sql = "SELECT SUM(Qty) as Qty" +
                "\nFROM ${SQLiteDB.TABLE_OrderComplexDetails}" +
                "\n WHERE OrderDetail_ID = ${orderComplexDetail.orderDetail_ID}" +
                " \n       AND ComplexArtChar_ServerID = ${orderComplexDetail.complexArtChar?.serverID}"

        var res = 0
        // The aggregate yields one row, so the loop reads a single value.
        val c = SQLiteDB.getInstance().rawQuery(sql, null)
        while (c.moveToNext()) {
            res = c.getInt(c.getColumnIndex("Qty"))
        }
        c.close()
        return res
    }

    /**
     * Returns rows whose OrderDetail_ID equals the argument; the INNER JOINs leave out rows whose
     * complex characteristic or characteristic is not in the local tables.
     */
    fun getList(orderID: Int): ArrayList<OrderComplexDetail> {
        val res = ArrayList<OrderComplexDetail>()
        // IFNULL keeps every mapped column non-null so readFromCursor gets 0 or an empty name
        // instead of NULL.
        val sql = "SELECT IFNULL(ocd.ID, 0) AS RowID," +
                "\n           IFNULL(ocd.ServerID, 0) as ServerID," +
                "\n           IFNULL(ocd.OrderDetail_ID, 0) as OrderDetailID," +
                "\n           IFNULL(ocd.ComplexArtChar_ServerID, 0) as ComplexArtCharServerID," +
                "\n           IFNULL(ocd.Qty, 0) as Qty," +
                "\n           IFNULL(ac.ServerID, 0) AS ArtCharServerID," +
                "\n           IFNULL(ac.Name, '') AS ArtCharName" +
                "\nFROM OrderComplexDetails AS ocd " +
                "\n INNER JOIN ${SQLiteDB.TABLE_ComplexArtChars} AS cac ON ocd.ComplexArtChar_ServerID = cac.ServerID" +
                "\nINNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON cac.ArtChar_ServerID = ac.ServerID" +
                "\nWHERE OrderDetail_ID = ${orderID}"

        val c = SQLiteDB.getInstance().rawQuery(sql, null)
        while (c.moveToNext()) {
            res.add(readFromCursor(c))
        }
        c.close()
        return res;
    }

    /**
     * Returns null when no row has this ID or when the joins drop it; if several rows match, the
     * last one read wins.
     */
    fun getByRowID(rowID: Int): OrderComplexDetail? {
        var res: OrderComplexDetail? = null
        val sql = "SELECT IFNULL(ocd.ID, 0) AS RowID," +
                "\n           IFNULL(ocd.ServerID, 0) as ServerID," +
                "\n           IFNULL(ocd.OrderDetail_ID, 0) as OrderDetailID," +
                "\n           IFNULL(ocd.ComplexArtChar_ServerID, 0) as ComplexArtCharServerID," +
                "\n           IFNULL(ocd.Qty, 0) as Qty," +
                "\n           IFNULL(ac.ServerID, 0) AS ArtCharServerID," +
                "\n           IFNULL(ac.Name, '') AS ArtCharName" +
                "\nFROM OrderComplexDetails AS ocd " +
                "\n INNER JOIN ${SQLiteDB.TABLE_ComplexArtChars} AS cac ON ocd.ComplexArtChar_ServerID = cac.ServerID" +
                "\nINNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON cac.ArtChar_ServerID = ac.ServerID" +
                "\nWHERE ocd.ID = ${rowID}"

        val c = SQLiteDB.getInstance().rawQuery(sql, null)
        while (c.moveToNext()) {
            res = this.readFromCursor(c)
        }
        c.close()
        return res
    }


    /**
     * Expects the cursor on a row carrying the aliases RowID, ServerID, OrderDetailID, Qty,
     * ComplexArtCharServerID, ArtCharServerID and ArtCharName, as every query here supplies.
     */
    fun readFromCursor(cursor: Cursor): OrderComplexDetail {
        val orderComplexDetail = OrderComplexDetail()

        orderComplexDetail.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
        orderComplexDetail.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
        orderComplexDetail.orderDetail_ID = cursor.getInt(cursor.getColumnIndex("OrderDetailID"))
        orderComplexDetail.qty = cursor.getFloat(cursor.getColumnIndex("Qty"))

        // The ComplexArtChar gets only its server ID and the linked ArtChar; its other fields stay
        // at their defaults.
        val cac = ComplexArtChar()
        cac.serverID = cursor.getInt(cursor.getColumnIndex("ComplexArtCharServerID"))

        val ac = ArtChar()
        ac.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
        ac.name = cursor.getString(cursor.getColumnIndex("ArtCharName"))

        cac.artChar = ac
        orderComplexDetail.complexArtChar = cac

        return orderComplexDetail
    }

    /**
     * Removes one row by local ID; the return value is always true.
     */
    fun delete(orderComplexDetail: OrderComplexDetail): Boolean {
        SQLiteDB.getInstance().execSQL(" DELETE FROM ${SQLiteDB.TABLE_OrderComplexDetails}" +
                " \nWHERE ID = ${orderComplexDetail.innerID}")
        return true
    }

    /**
     * Overwrites Qty by local ID rather than adding to it, unlike the summed view given by
     * getByArtCharID.
     */
    fun changeQty(orderComplexDetail: OrderComplexDetail): Boolean {
        SQLiteDB.getInstance().execSQL(" UPDATE ${SQLiteDB.TABLE_OrderComplexDetails}" +
                " \nSET " +
                " Qty = '${orderComplexDetail.qty}' " +
                " \nWHERE ID = ${orderComplexDetail.innerID}")

        return true
    }

    /**
     * Sets the server ID on the row identified by local innerID, leaving Qty and links untouched.
     */
    fun updateServerID(orderComplexDetail: OrderComplexDetail): Boolean {
        SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderComplexDetails}" +
                " \nSET ServerID = ${orderComplexDetail.serverID}" +
                " \nWHERE ID = ${orderComplexDetail.innerID}")

        return true
    }

    // записи с одинаковым ComplexArtChar_ServerID сворачиваются в одну, Qty суммируется
    fun getByArtCharID(orderDetailID: Int, complexArtCharServerID: Int): OrderComplexDetail? {
        var res: OrderComplexDetail? = null
        // The inner query filters to one ComplexArtChar_ServerID and groups by it, so it yields at
        // most one row; with rows of Qty 1 and 4 the result has Qty 5, while ID and ServerID come
        // from one of the grouped rows as SQLite chooses for bare columns.
        var sql = "SELECT   IFNULL(od.ID, 0) AS RowID," +
                "\n         IFNULL(od.ServerID, 0) as ServerID," +
                "\n         IFNULL(od.Qty, 0) as Qty," +
                "\n         IFNULL(od.ComplexArtChar_ServerID, 0) AS ComplexArtCharServerID," +
                "\n         IFNULL(ac.ServerID, 0) AS ArtCharServerID," +
                "\n         IFNULL(ac.Name, 0) AS ArtCharName," +
                "\n         IFNULL(od.OrderDetail_ID, 0) as OrderDetailID" +
                "\nFROM (" +
                "\n  SELECT ID," +
                "\n         SUM(Qty) as Qty," +
                "\n         ServerID," +
                "\n         ComplexArtChar_ServerID," +
                "\n         OrderDetail_ID" +
                "\n  FROM ${SQLiteDB.TABLE_OrderComplexDetails}" +
                "\n  WHERE OrderDetail_ID = ${orderDetailID}" +
                "\n       AND ComplexArtChar_ServerID = ${complexArtCharServerID}" +
                "\n  GROUP BY ComplexArtChar_ServerID" +
                "\n) as od" +
                "\nINNER JOIN ${SQLiteDB.TABLE_ComplexArtChars} AS cac ON od.ComplexArtChar_ServerID = cac.ServerID" +
                "\nINNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON cac.ArtChar_ServerID = ac.ServerID" +
                "\n"

        // The loop keeps the last row, and the grouping leaves at most one, so the result is that
        // merged row or null.
        val c = SQLiteDB.getInstance().rawQuery(sql, null)
        while (c.moveToNext()) {
            res = this.readFromCursor(c)
        }
        c.close()
        return res
    }
}
