/*
 * Keeps the local partner table in step with server data. Inserts, updates and deletes are keyed
 * by the partner's serverID, and two readers map rows back into Partner objects holding serverID,
 * name and information. Every method catches its own exceptions, reports them through
 * Utils.showError with a string resource and falls back to a default result instead of throwing.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.sqlite.SQLiteDatabase

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Partner

/**
 * Репозиторий взаимодействия с таблицей контрагентов в локальной БД
 *
 **/

class PartnerLocalRepo {

    /**
     * Вставка партнера в базу
     *
     * @param partner партнер
     */
    fun insertInDB(partner: Partner) {

        try {
            val db: SQLiteDatabase = SQLiteDB.getInstance()

            // The table name is written directly here. serverID is inlined as a quoted literal,
            // while name and information are bound through the two placeholders in that order.
            val queryText = "INSERT INTO Partners (ServerID, Name, Information) \n VALUES( \n" +
                    "'" + partner.serverID + "', \n" +
                    "?, \n" +
                    "? \n" +
                    ") "

            // A failure is reported and swallowed, so the caller gets no signal that the row was
            // not inserted.
            db.execSQL(queryText, arrayOf<Any?>(partner.name, partner.information))
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_partner), "" + e.message)
        }
    }

    /**
     * Обновление партнера в базе по серверному идентфиикатору объекта
     *
     * @param partner партнер
     */
    fun updateInDBByServerID(partner: Partner): Boolean {

        return try {

            val db: SQLiteDatabase = SQLiteDB.getInstance()

            // Сборка запроса
            val queryText = "UPDATE " + SQLiteDB.TABLE_Partners + " \n SET \n" +
                    "Name = ?, Information = ? \n" +
                    "WHERE ServerID = " + partner.serverID

            db.execSQL(queryText, arrayOf<Any?>(partner.name, partner.information))
            true

        } catch (e: Exception) {
            e.printStackTrace()

            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_shop), "" + e.message)
            false
        }
    }

    /**
     * Удаление Партнера по серверному идентфикатору
     *
     * @param serverID серверный идентификатор партнера
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {

        return try {

            val db: SQLiteDatabase = SQLiteDB.getInstance()

            // Returns true as long as the statement runs, whether or not a row with serverID
            // existed.
            val queryText = "DELETE FROM " + SQLiteDB.TABLE_Partners + "\n" +
                    "WHERE ServerID = $serverID"

            db.execSQL(queryText)

            true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_shop), "" + e.message)
            return false
        }
    }

    /**
     * Получение списка партнеров
     *
     * @return список Partner
     */
    fun getList(where: String? = null, order: String? = null): ArrayList<Partner> {
        var partners = ArrayList<Partner>()

        try {

            // The --<WHERE> and --<ORDER> markers are replaced below with the caller's text as
            // given, so where and order must be complete clauses that include their WHERE or ORDER
            // BY keyword. Null or empty input replaces a marker with nothing, so all rows come
            // back in no defined order.
            var query = "SELECT \n" +
                    "IFNULL(ID, 0) as RowID,\n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Name, '') as Name, \n" +
                    "IFNULL(Information, '') as Information \n" +
                    "FROM " + SQLiteDB.TABLE_Partners + " \n --<WHERE>\n --<ORDER>"

            // Если указано условие выборки - укажем его
            query = query.replace("--<WHERE>", (if (Utils.nullOrEmpty(where))
                "" else where!!), true)
            // Если указана сортировка - укажем её
            query = query.replace("--<ORDER>", (if (Utils.nullOrEmpty(order))
                "" else order!!), true)

            val db = SQLiteDB.getInstance()
            val cursor = db.rawQuery(query, null)

            while (cursor.moveToNext()) {
                val partner = Partner()
                partner.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                partner.name = cursor.getString(cursor.getColumnIndex("Name"))
                partner.information = cursor.getString(cursor.getColumnIndex("Information"))
                partners.add(partner)
            }
            cursor.close()
        } catch (e: Exception) {
            // If a row fails partway through the loop, the partners already added are still
            // returned, because the list is filled row by row before the exception is caught.
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_shops), e.message)
        }

        return partners
    }

    /**
     * Получение партнера по серверному идентфиикатору
     *
     * @param serverID серверный идентификатор партнера
     * @return партнер
     */
    fun getByServerID(serverID: Int): Partner? {
        var partner: Partner? = null

        try {

            val query = "SELECT \n" +
                    "IFNULL(ID, 0) as RowID,\n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Name, '') as Name, \n" +
                    "IFNULL(Information, '') as Information \n" +
                    "FROM " + SQLiteDB.TABLE_Partners + " \n" +
                    "WHERE ServerID = $serverID"

            val db = SQLiteDB.getInstance()
            val cursor = db.rawQuery(query, null)

            // If several rows share serverID, the last one read wins; null is returned when none
            // match or when the query fails.
            while (cursor.moveToNext()) {
                partner = Partner()
                partner.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                partner.name = cursor.getString(cursor.getColumnIndex("Name"))
                partner.information = cursor.getString(cursor.getColumnIndex("Information"))
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_partner), e.message)
        }

        return partner
    }
}
