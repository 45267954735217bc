/*
 * Keeps the local SQLite records of KKM sessions in one table, found by local row ID, server ID or
 * session number. Writes bind the dates and KKMNumber as arguments and put the numeric fields into
 * the SQL text. They return true on success, or show a resource error message through
 * Utils.showError and return false. Reads map NULL columns to 0 or '' and return null or 0 when
 * nothing matches. innerId is the local ID that getByRowID fills in and getRowIDBySessionNumber
 * returns, and updateServerID and updateInDBByRowID use it to find the row.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.KKMSession

class KKMSessionsLocalRepo {

    /**
     * DateFinish is not set here; it is filled later by updateInDBByServerID, updateInDBByRowID or
     * updateInDBBySessionNumber.
     */
    fun insertInDB(kkmSession: KKMSession): Boolean {
        try {
            val query =
                "INSERT INTO ${SQLiteDB.TABLE_KKMSessions} " +
                        "(ServerID, DateStart, User_ServerID, KKMNumber, KKMSessionNumber) " +
                        " VALUES (" +
                        "${kkmSession.serverId}," +
                        "?," +
                        "${kkmSession.userServerId}," +
                        "?," +
                        "${kkmSession.kkmSessionNumber})"
            SQLiteDB.getInstance().execSQL(query, arrayOf<Any?>(kkmSession.dateStart, kkmSession.kkmNumber))
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_insert_kkm_session), ex.message)
        }
        return false
    }

    /**
     * Overwrites every field except ServerID on every row whose ServerID matches, and returns true
     * even when no row matched, since an UPDATE that changes nothing is not an error.
     */
    fun updateInDBByServerID(kkmSession: KKMSession): Boolean {
        try {
            val query =
                "UPDATE ${SQLiteDB.TABLE_KKMSessions}" +
                        "\nSET \n" +
                        " DateStart = ?, \n" +
                        "  DateFinish = ?, \n" +
                        "  User_ServerID = ${kkmSession.userServerId}, \n" +
                        "  KKMNumber = ?, \n" +
                        "  KKMSessionNumber = ${kkmSession.kkmSessionNumber} " +
                        "\n WHERE ServerID = ${kkmSession.serverId}"
            SQLiteDB.getInstance().execSQL(
                query,
                arrayOf<Any?>(kkmSession.dateStart, kkmSession.dateFinish, kkmSession.kkmNumber)
            )
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_kkm_session), ex.message)
        }
        return false
    }

    /**
     * Same field set as updateInDBByServerID plus ServerID, but it finds the row by innerId, so it
     * can also set the server ID.
     */
    @Suppress("unused")
    fun updateInDBByRowID(kkmSession: KKMSession): Boolean {
        try {
            val query =
                "UPDATE ${SQLiteDB.TABLE_KKMSessions}" +
                        "\nSET \n" +
                        " ServerID = '${kkmSession.serverId}', \n" +
                        "  DateStart = ?, \n" +
                        "  DateFinish = ?, \n" +
                        "  User_ServerID = '${kkmSession.userServerId}', \n" +
                        "  KKMNumber = ?, \n" +
                        "  KKMSessionNumber = ${kkmSession.kkmSessionNumber} " +
                        "\n WHERE ID = ${kkmSession.innerId}"
            SQLiteDB.getInstance().execSQL(
                query,
                arrayOf<Any?>(kkmSession.dateStart, kkmSession.dateFinish, kkmSession.kkmNumber)
            )
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_kkm_session), ex.message)
        }
        return false
    }

    /**
     * Changes only ServerID on the row with local ID innerId, which links a local session to its
     * server record.
     */
    fun updateServerID(kkmSession: KKMSession): Boolean {
        try {
            val query =
                "UPDATE ${SQLiteDB.TABLE_KKMSessions}" +
                        "\nSET \n" +
                        " ServerID = ${kkmSession.serverId} " +
                        "\n WHERE ID = ${kkmSession.innerId}"
            SQLiteDB.getInstance().execSQL(query)
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_kkm_session), ex.message)
        }
        return false
    }

    /**
     * Sets only DateFinish, on every row that has this KKMSessionNumber; the other columns stay as
     * they are.
     */
    fun updateInDBBySessionNumber(kkmSession: KKMSession): Boolean {
        try {
            val query =
                "UPDATE ${SQLiteDB.TABLE_KKMSessions}" +
                        "\nSET \n" +
                        " DateFinish = ? " +
                        "\n WHERE KKMSessionNumber = ${kkmSession.kkmSessionNumber}"
            SQLiteDB.getInstance().execSQL(query, arrayOf<Any?>(kkmSession.dateFinish))
            return true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_kkm_session), ex.message)
        }
        return false
    }

    /**
     * Returns null when no row has this ID.
     */
    fun getByRowID(rowId: Int): KKMSession? {
        var result: KKMSession? = null
        try {
            val query =
                "SELECT IFNULL(ID, 0)  AS RowID,\n" +
                        "       IFNULL(ServerID, 0) AS ServerID,\n" +
                        "       IFNULL(DateStart, '') AS DateStart,\n" +
                        "       IFNULL(DateFinish, '') AS DateFinish,\n" +
                        "       IFNULL(User_ServerID, 0) AS User_ServerID,\n" +
                        "       IFNULL(KKMNumber, '') AS KKMNumber,\n" +
                        "       IFNULL(KKMSessionNumber, '') AS KKMSessionNumber\n" +
                        "FROM ${SQLiteDB.TABLE_KKMSessions} " +
                        "\nWHERE ID = $rowId"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            // Each matching row builds a new result, so if several rows matched, the last one read
            // would be returned.
            while (cursor.moveToNext()) {
                result = KKMSession()
                result.innerId = rowId
                result.serverId = cursor.getInt(cursor.getColumnIndex("ServerID"))
                result.dateStart = cursor.getString(cursor.getColumnIndex("DateStart"))
                result.dateFinish = cursor.getString(cursor.getColumnIndex("DateFinish"))
                result.userServerId = cursor.getInt(cursor.getColumnIndex("User_ServerID"))
                // IFNULL turns a NULL KKMNumber into '', so getString gets a string here even when
                // the column was empty.
                result.kkmNumber = cursor.getString(cursor.getColumnIndex("KKMNumber"))!!
                result.kkmSessionNumber = cursor.getInt(cursor.getColumnIndex("KKMSessionNumber"))
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Returns the local ID of the first row the query yields for this session number, and 0 when
     * none matches or the query fails, never null; there is no ORDER BY, so with duplicate numbers
     * the row picked is not fixed.
     */
    fun getRowIDBySessionNumber(
        sessionNumber: Int
    ): Int? {
        try {
            val query =
                "SELECT IFNULL(ID, 0)  AS RowID\n" +
                        "FROM ${SQLiteDB.TABLE_KKMSessions} " +
                        "\nWHERE KKMSessionNumber = $sessionNumber"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            if (cursor.moveToNext()) {
              val rowId = cursor.getInt(cursor.getColumnIndex("RowID"))
              cursor.close()
              return rowId
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return 0
    }
}
