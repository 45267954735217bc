/*
 * Stores, updates, deletes and looks up barcode rows in the local SQLite table. Each row ties a
 * barcode string to an ArtChar server ID, a unit name and a coefficient. The write methods treat a
 * coefficient of 0.0 as 1.0 and send numbers as strings. A single barcode is found or updated by
 * the pair of ArtChar ID and barcode text, while deletion matches on the barcode text alone.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Barcode

class BarcodeLocalRepo() {

    /**
     * A zero artCharServerID only triggers an error message, and the insert still runs. Exceptions
     * from execSQL are not caught here.
     */
    fun insertInDB(barcode: Barcode) {
        if (barcode.artCharServerID == 0) {
            Utils.showError("Нулевой ArtCharID у ШК")
        }
        val query = "INSERT INTO " + SQLiteDB.TABLE_Barcodes + " \r\n"
        val columns = " (Barcode, ArtChar_ServerID, Unit_Name, Coef)"
        val values = " \n VALUES( \n?, \n?, \n?, \n? \n) "
        // The arguments follow the column order Barcode, ArtChar_ServerID, Unit_Name, Coef. A null
        // unit name is stored as an empty string, and a coef of 0.0 is written as "1.0".
        SQLiteDB.getInstance().execSQL(
            query + columns + values,
            arrayOf<Any?>(
                barcode.barcode,
                barcode.artCharServerID.toString(),
                barcode.unitName ?: "",
                (if (barcode.coef == 0.0) 1.0 else barcode.coef).toString()
            )
        )
    }

    fun updateInDBByServerID(barcode: Barcode): Boolean {
        try {
            if (barcode.artCharServerID == 0) {
                Utils.showError("Нулевой ArtCharID у ШК")
            }
            // Only the row of this barcode under this ArtChar is updated, as the load matched it.
            val query = "UPDATE " + SQLiteDB.TABLE_Barcodes + " \n" +
                " SET \n" +
                "Barcode = ?, \n" +
                "Unit_Name = ?, \n" +
                "Coef = ?\n" +
                "WHERE ArtChar_ServerID = ? AND Barcode = ?"
            // The last two arguments fill the WHERE clause. Because the row is found by the same
            // barcode it sets, the Barcode column keeps its value and only Unit_Name and Coef
            // actually change.
            SQLiteDB.getInstance().execSQL(query, arrayOf<Any?>(barcode.barcode, barcode.unitName ?: "",
                (if (barcode.coef == 0.0) 1.0 else barcode.coef).toString(), barcode.artCharServerID.toString(), barcode.barcode))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_barcode), "${e.message}")
        }
        return false
    }

    /**
     * Deletes this barcode under every ArtChar. Single quotes are doubled so that, for example,
     * O'K becomes 'O''K' in the SQL. Always returns true, and exceptions propagate to the caller.
     */
    fun deleteFromDBByBarcode(barcode: String): Boolean {
        val query: String = "DELETE FROM " + SQLiteDB.TABLE_Barcodes + "\n" +
            "WHERE Barcode = '" + barcode.replace("'", "''") + "'"
        SQLiteDB.getInstance().execSQL(query)
        return true
    }

    fun getByArtCharAndBarcode(artCharServerId: Int, barcode: String): Barcode? {
        var result: Barcode? = null
        try {
            val query = """
                |SELECT IFNULL(b.ID, 0) AS Id,
                |    IFNULL(b.ServerID, 0) AS ServerId,
                |    IFNULL(b.Barcode, '') AS Barcode,
                |    IFNULL(b.ArtChar_ServerID, 0) AS ArtCharServerId,
                |    IFNULL(b.Unit_Name, '') AS UnitName,
                |    IFNULL(b.Coef, 1) AS Coef
                |FROM ${SQLiteDB.TABLE_Barcodes} AS b
                |WHERE b.ArtChar_ServerID = $artCharServerId 
                |    AND b.Barcode = ?
                |""".trimMargin()

            // use closes the cursor even if reading throws. With several matches the last row
            // wins, and with none the result stays null.
            SQLiteDB.getInstance().rawQuery(query, arrayOf(barcode)).use { cursor ->
                while (cursor.moveToNext()) result = readFromCursor(cursor)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_barcode), e.message)
        }
        return result
    }

    /**
     * A NULL Coef is read as 1 because of the IFNULL in the query. Returns null only when a column
     * lookup or read throws.
     */
    private fun readFromCursor(cursor: Cursor): Barcode? {
        try {
            return Barcode().apply {
                this.id = cursor.getInt(cursor.getColumnIndex("Id"))
                this.serverId = cursor.getInt(cursor.getColumnIndex("ServerId"))
                this.barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                this.artCharServerID = cursor.getInt(cursor.getColumnIndex("ArtCharServerId"))
                this.unitName = cursor.getString(cursor.getColumnIndex("UnitName"))
                this.coef = cursor.getDouble(cursor.getColumnIndex("Coef"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
