/*
 * Stores and reads shop rows in the local SQLite Shops table, keyed by the server-side ID rather
 * than the local row ID. All work goes through the shared SQLiteDB instance. Insert binds all four
 * values as parameters, while update, delete and getByServerID put the server ID straight into the
 * SQL text. Every method catches any exception, prints its stack trace and passes a resource
 * message plus the exception text to Utils.showError. Callers therefore never see an exception:
 * update and delete report failure through a false result, and the reads return an empty list or
 * null.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Shop

class ShopLocalRepo {

    /**
     * Adds a new row without first checking for an existing shop with the same ServerID. The ID
     * column is left out of the column list, so this method never sets it.
     */
    fun insertInDB(shop: Shop) {
        try {
            val sql = "" +
                    "INSERT INTO Shops (ServerID, Name, Address, Information) \n" +
                    " VALUES( \n" +
                    "?, \n" +
                    "?, \n" +
                    "?, \n" +
                    "? \n" +
                    ") "
            SQLiteDB.getInstance().execSQL(
                sql,
                arrayOf<Any?>(shop.serverID, shop.name, shop.address, shop.information)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_insert_shop),
                "" + e.message
            )
        }
    }


    /**
     * Overwrites Name, Address and Information on every row whose ServerID matches. The result is
     * true as soon as the statement runs without throwing, not when a row was actually matched, so
     * an unknown ServerID still returns true.
     */
    fun updateInDBByServerID(shop: Shop): Boolean {
        var result = false
        try {
            val sql = "" +
                    "UPDATE " + SQLiteDB.TABLE_Shops + " \n" +
                    " SET \n" +
                    "Name = ?, " +
                    "Address = ?, " +
                    "Information = ? " +
                    "\nWHERE ServerID = " + shop.serverID
            SQLiteDB.getInstance().execSQL(
                sql,
                arrayOf<Any?>(shop.name, shop.address, shop.information)
            )
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_update_shop),
                "" + e.message
            )
        }
        return result
    }

    /**
     * Returns true whenever the DELETE runs without an exception, whether or not any row had that
     * ServerID.
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {
        var result = false
        try {
            val sql = "DELETE FROM " + SQLiteDB.TABLE_Shops + "\n" +
                    "WHERE ServerID = " + serverID
            SQLiteDB.getInstance().execSQL(sql)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_delete_shop),
                "" + e.message
            )
        }
        return result
    }

    /**
     * where and order replace the two SQL comment markers verbatim, so each must carry its own
     * keyword, e.g. where = "WHERE Name = 'A'" and order = "ORDER BY Name". When a value is null
     * or empty, its marker is replaced by an empty string and that clause is simply left out.
     * RowID is selected but never copied into the Shop.
     */
    fun getShops(where: String? = null, order: String? = null): ArrayList<Shop> {
        var cursor: Cursor
        val records = ArrayList<Shop>()

        try {
            var sql = "SELECT \n" +
                    "IFNULL(ID, 0) as RowID,\n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Name, '') as Name, \n" +
                    "IFNULL(Address, '') as Address, \n" +
                    "IFNULL(Information, '') as Information \n" +
                    "FROM " + SQLiteDB.TABLE_Shops + " \n" +
                    " --<WHERE>\n" +
                    " --<ORDER>"

            sql = sql.replace("--<WHERE>", if (Utils.nullOrEmpty(where)) "" else where!!)
            sql = sql.replace("--<ORDER>", if (Utils.nullOrEmpty(order)) "" else order!!)

            cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val shop = Shop()
                shop.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                shop.name = cursor.getString(cursor.getColumnIndex("Name"))
                shop.address = cursor.getString(cursor.getColumnIndex("Address"))
                shop.information = cursor.getString(cursor.getColumnIndex("Information"))
                records.add(shop)
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_shops), e.message)
        }

        return records
    }

    /**
     * Returns null when no row matches or the query throws. If several rows share the ServerID,
     * each pass of the loop replaces shop, so the last row read is the one returned.
     */
    fun getByServerID(serverID: Int): Shop? {
        var cursor: Cursor
        var shop: Shop? = null
        try {
            val sql = "SELECT \n" +
                    "IFNULL(ID, 0) as RowID,\n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Name, '') as Name, \n" +
                    "IFNULL(Address, '') as Address, \n" +
                    "IFNULL(Information, '') as Information \n" +
                    "FROM " + SQLiteDB.TABLE_Shops + " \n" +
                    "WHERE ServerID = " + serverID

            cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                shop = Shop()
                shop.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                shop.name = cursor.getString(cursor.getColumnIndex("Name"))
                shop.address = cursor.getString(cursor.getColumnIndex("Address"))
                shop.information = cursor.getString(cursor.getColumnIndex("Information"))
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_shop), e.message)
        }
        return shop
    }
}
