/*
 * Stores Z-report records in the local ZReports table and reads them back as ZReport objects
 * through the shared SQLiteDB instance. insertInDB binds one report's fields as parameters and
 * shows an error dialog on failure. getList copies every row with IFNULL defaults, and deleteAll
 * clears the table. Read and delete errors are only printed, so getList returns the rows read
 * before a failure and deleteAll gives no sign of one.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ZReport

class ZReportLocalRepo {
    /**
     * Returns true when the insert runs without throwing. The seven bound values must follow the
     * column order, and ID is not supplied.
     */
    fun insertInDB(zReport: ZReport): Boolean {
        try {
            // Values are passed as bound parameters
            val SQL = "INSERT INTO " + SQLiteDB.TABLE_ZReports +
                    " \r\n" +
                    " (Date, KKMNumber, SessionNumber, ChequeQty, NotSentQty, LastSentDate, CashierName ) \n" +
                    " VALUES( \n" +
                    "?, \n" +
                    "?, \n" +
                    "?, \n" +
                    "?, \n" +
                    "?, \n" +
                    "?, \n" +
                    "? \n) "
            SQLiteDB.getInstance().execSQL(SQL, arrayOf<Any?>(
                    zReport.date,
                    zReport.kkmNumber,
                    zReport.sessionNumber,
                    zReport.chequeQty,
                    zReport.notSentQty,
                    zReport.lastSentDate,
                    zReport.cashierName))
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                    Utils.getResourcesString(R.string.sql_error_insert_z_report),
                    "" + ex.message)
            return false
        }

    }

    fun getList(): ArrayList<ZReport> {
        val result = ArrayList<ZReport>()
        try {
            // ID is aliased as RowID and read back under that name. Date is reformatted as
            // "YYYY-MM-DD HH:MM:SS"; SQLite's strftime yields NULL for an empty or unparseable
            // value, so such a Date reads back as null.
            val sql = ("SELECT \n" +
                    "IFNULL(ID, 0) as RowID,\n" +
                    "strftime('%Y-%m-%d %H:%M:%S', IFNULL(Date, '')) as Date, \n" +
                    "IFNULL(KKMNumber, '') as KKMNumber, \n" +
                    "IFNULL(SessionNumber, 0) as SessionNumber, \n" +
                    "IFNULL(ChequeQty, 0) as ChequeQty, \n" +
                    "IFNULL(NotSentQty, 0) as NotSentQty, \n" +
                    "IFNULL(LastSentDate, '') as LastSentDate, \n" +
                    "IFNULL(CashierName, '') as CashierName \n" +
                    "FROM " + SQLiteDB.TABLE_ZReports + " \n")
            val rc = SQLiteDB.getInstance().rawQuery(sql, null)
            while (rc.moveToNext()) {
                val zr = ZReport()
                zr.id = rc.getInt(rc.getColumnIndex("RowID"))
                zr.date = rc.getString(rc.getColumnIndex("Date"))
                zr.kkmNumber = rc.getString(rc.getColumnIndex("KKMNumber"))
                zr.sessionNumber = rc.getInt(rc.getColumnIndex("SessionNumber"))
                zr.chequeQty = rc.getInt(rc.getColumnIndex("ChequeQty"))
                zr.notSentQty = rc.getInt(rc.getColumnIndex("NotSentQty"))
                zr.lastSentDate = rc.getString(rc.getColumnIndex("LastSentDate"))
                // Ensures callers get an empty string rather than null for lastSentDate.
                if (zr.lastSentDate == null) {
                    zr.lastSentDate = ""
                }
                zr.cashierName = rc.getString(rc.getColumnIndex("CashierName"))
                result.add(zr)
            }
            rc.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return result
    }

    /**
     * Removes every Z-report row; a failure is only printed.
     */
    fun deleteAll() {
        try {
            val sql = "DELETE FROM " + SQLiteDB.TABLE_ZReports
            SQLiteDB.getInstance().execSQL(sql)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
