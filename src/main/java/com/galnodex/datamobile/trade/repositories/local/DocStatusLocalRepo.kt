/*
 * Inserts, updates, deletes and reads DocStatuses rows keyed by ServerID, using SQL strings run on
 * the shared SQLiteDB instance. Writes wrap Value in single quotes with inner quotes doubled, and
 * write NULL when it is null. Reads turn a null Value into an empty string, so a null status comes
 * back as "". Every method catches its own exceptions, prints them and shows a localized error,
 * then returns false, an empty list or null.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus

class DocStatusLocalRepo {
    fun insertInDB(status: DocStatus) {
        try {
            // No check is made for an existing ServerID; whether a duplicate fails depends on the
            // table's constraints, and a failure is only reported, not returned to the caller.
            val insert = ("INSERT INTO " + SQLiteDB.TABLE_DocStatuses + " \r\n (ServerID, Value) \n VALUES( \n"
                    + "'" + status.serverID + "', \n"
                    + (status.value?.let { "'" + it.replace("'", "''") + "'" } ?: "NULL") + " \n"
                    + ") ")
            SQLiteDB.getInstance().execSQL(insert)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_insert_doc_status),
                "" + ex.message
            )
        }
    }

    /**
     * Returns true once execSQL finishes, even when no row has that ServerID, because execSQL
     * reports no affected-row count; it returns false only after an exception.
     */
    fun updateInDBByServerID(status: DocStatus): Boolean {
        try {
            val update = ("UPDATE " + SQLiteDB.TABLE_DocStatuses + " \n"
                    + " SET \n"
                    + "Value = " + (status.value?.let { "'" + it.replace("'", "''") + "'" } ?: "NULL") + " \n"
                    + "WHERE ServerID = " + status.serverID)
            SQLiteDB.getInstance().execSQL(update)
            return true
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_update_doc_status),
                "" + ex.message
            )
        }
        return false
    }

    /**
     * As with the update, true means the statement ran, not that a row was removed.
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {
        try {
            val delete =
                ("DELETE FROM " + SQLiteDB.TABLE_DocStatuses + "\n" + "WHERE ServerID = " + serverID)
            SQLiteDB.getInstance().execSQL(delete)
            return true
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_delete_doc_status),
                "" + ex.message
            )
        }
        return false
    }

    /**
     * Both clauses are pasted verbatim in place of the marker comments, so each must carry its own
     * keyword, e.g. whereClause "WHERE ServerID > 5" and orderClause "ORDER BY Value". A null
     * clause just removes its marker, so a null whereClause returns every row.
     */
    fun getList(whereClause: String? = null, orderClause: String? = null): ArrayList<DocStatus> {
        val out = ArrayList<DocStatus>()
        try {
            val sql = ("SELECT \n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Value, '') as Value \n" +
                    "FROM " + SQLiteDB.TABLE_DocStatuses +
                    " \n --<WHERE>\n --<ORDER>")
                .replace("--<WHERE>", whereClause ?: "", true)
                .replace("--<ORDER>", orderClause ?: "", true)

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val status = DocStatus()
                status.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                status.value = cursor.getString(cursor.getColumnIndex("Value"))
                out.add(status)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_doc_statuses), ex.message)
        }
        return out
    }

    /**
     * Returns the first matching row from inside cursor.use, which closes the cursor on that early
     * return as well; returns null when nothing matches or the query throws.
     */
    fun getByServerID(serverID: Int): DocStatus? {
        try {
            """
                    |SELECT
                    |    IFNULL(ServerID, '') as ServerID,
                    |    IFNULL(Value, '') as Value
                    |FROM ${SQLiteDB.TABLE_DocStatuses}
                    |WHERE ServerID = $serverID
                    |LIMIT 1
                    """.trimMargin().apply {
                val cursor = SQLiteDB.getInstance().rawQuery(this, null)
                cursor.use {
                    while (cursor.moveToNext()) {
                        return DocStatus().apply {
                            this.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                            this.value = cursor.getString(cursor.getColumnIndex("Value"))
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_get_doc_status), ex.message
            )
        }
        return null
    }
}
