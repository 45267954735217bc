/*
 * Appends one SOAP call record (document ID, method name, status, time and data) to the SoapLogs
 * table with bound parameters; unlike the shop repository, it catches nothing, so SQL errors reach
 * the caller.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.SoapLogs

class SoapLogsLocalRepo {
    fun insert(soapLogs: SoapLogs) {
        val sql = "INSERT INTO ${SQLiteDB.TABLE_SoapLogs}" +
                "(DocID, MethodName, Status, DateTime, Data) \n" +
                "VALUES (" +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?)"

        SQLiteDB.getInstance().execSQL(
            sql,
            arrayOf<Any?>(
                soapLogs.doc_id,
                soapLogs.soapMethod,
                soapLogs.status,
                soapLogs.dateTime,
                soapLogs.data
            )
        )
    }
}
