/*
 * Mirrors payment statuses in the local PayStatuses table, where each row is identified by
 * serverID and carries one text value. Writes are keyed by serverID, and the update and delete
 * report success as a Boolean. Readers build PayStatus objects from the same two columns. Every
 * method catches its errors, shows them through Utils.showError and returns a default result.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PayStatus

/**
 * Репозиторий взаимодействия с таблицей состояния оплаты в локальной БД
 *
 **/

class PayStatusLocalRepo {

    /**
     * Вставка состояния оплаты в базу
     *
     * @param status состояние оплаты
     */
    fun insertInDB(status: PayStatus) {

        try {
            val db = SQLiteDB.getInstance()

            // Value is bound as the only parameter, while serverID is inlined as a quoted literal.
            val queryText = "INSERT INTO " + SQLiteDB.TABLE_PayStatuses +
                    " \r\n (ServerID, Value) \n VALUES( \n" +
                    "'" + status.serverID + "', \n" +
                    "? \n" +
                    ") "

            db.execSQL(queryText, arrayOf<Any?>(status.value))

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_pay_status), "" + e.message)
        }
    }

    /**
     * Обновление состояния оплаты в базе по серверному идентфиикатору объекта
     *
     * @param status состояние оплаты
     */
    fun updateInDBByServerID(status: PayStatus): Boolean {

        return try {
            val db = SQLiteDB.getInstance()

            // Сборка запроса
            val queryText = "UPDATE " + SQLiteDB.TABLE_PayStatuses + " \n SET \n" +
                    "Value = ? \n" +
                    "WHERE ServerID = " + status.serverID

            db.execSQL(queryText, arrayOf<Any?>(status.value))
            true

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_pay_status), "" + e.message)
            false
        }
    }

    /**
     * Удаление состояния по серверному идентификатору
     *
     * @param mServerID серверный идентификатор состояния
     */
    fun deleteFromDBByServerID(mServerID: Int): Boolean {

        return try {
            val db = SQLiteDB.getInstance()

            // As with the update, true is returned whether or not a row was removed.
            val queryText = "DELETE FROM " + SQLiteDB.TABLE_PayStatuses + "\n" +
                    "WHERE ServerID = $mServerID"

            db.execSQL(queryText)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_pay_status), "" + e.message)
            false
        }
    }

    /**
     * Получение списка состояний оплат
     *
     * @return список состояний оплат
     */
    fun getList(where: String? = null, order: String? = null): ArrayList<PayStatus> {
        val payStatuses: ArrayList<PayStatus> = arrayListOf()

        try {
            // Сборка запроса
            val queryText = "SELECT \n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Value, '') as Value \n" +
                    "FROM " + SQLiteDB.TABLE_PayStatuses + " \n --<WHERE>\n --<ORDER>"

            // The caller's where and order text replaces each marker as given, so each must be a
            // full clause with its keyword; null or empty input turns the marker into nothing.
            val query = queryText.replace("--<WHERE>", (if (Utils.nullOrEmpty(where))
                "" else where!!))
                .replace("--<ORDER>", (if (Utils.nullOrEmpty(order))
                    "" else order!!))

            val db = SQLiteDB.getInstance()
            val cursor: Cursor = db.rawQuery(query, null)

            // One PayStatus is built per row; an empty result gives an empty list.
            while (cursor.moveToNext()) {

                val payStatus = PayStatus()
                payStatus.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                payStatus.value = cursor.getString(cursor.getColumnIndex("Value"))

                payStatuses.add(payStatus)
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_pay_statuses), e.message)
        }

        return payStatuses
    }

    /**
     * Получение состояния оплаты по серверному идентфиикатору
     *
     * @param serverID серверный идентификатор состояния
     * @return состояние оплаты
     */
    fun getByServerID(serverID: Int): PayStatus? {
        var payStatus: PayStatus? = null

        try {

            // Сборка запроса
            val queryText = """
                    |SELECT
                    |    IFNULL(ServerID, '') as ServerID,
                    |    IFNULL(Value, '') as Value
                    |FROM ${SQLiteDB.TABLE_PayStatuses}
                    |WHERE ServerID = $serverID
                    |LIMIT 1
                    """.trimMargin()

            val db = SQLiteDB.getInstance()
            // use closes the cursor when the block ends, also when reading a column throws; that
            // exception then reaches the catch below.
            db.rawQuery(queryText, null).use { cursor ->
                if (cursor.moveToNext()) {
                    val status = PayStatus()
                    status.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                    status.value = cursor.getString(cursor.getColumnIndex("Value"))
                    payStatus = status
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_pay_status), e.message)
        }

        return payStatus
    }
}
