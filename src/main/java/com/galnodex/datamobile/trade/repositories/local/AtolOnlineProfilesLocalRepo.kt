/*
 * Reads and writes ATOL Online profile rows in the local SQLite table through the shared SQLiteDB
 * instance. The list read and the three single-profile lookups select the same column set,
 * defaulting every column except cashierName with IFNULL, and pass each row to readFromCursor,
 * which maps columns by alias name into an AtolOnlineProfile. The insert and update statements
 * bind text fields as parameters and write booleans and the sno id straight into the SQL as
 * numbers. Most methods report failures through Utils.showError and return a fallback value, while
 * the two delete methods let exceptions reach the caller.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.toSql
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol

class AtolOnlineProfilesLocalRepo {

    /**
     * Builds one profile per row in table order. A row that readFromCursor cannot map comes back
     * as null and is left out. On a query failure the method shows an error and returns whatever
     * rows were collected before the failure.
     */
    fun getList(): List<AtolOnlineProfile> {
        val result = mutableListOf<AtolOnlineProfile>()
        try {
            val query = """
                        |SELECT IFNULL(a.ID, 0) AS RowID,
                        |   IFNULL(a.ServerID, 0) as ServerID,
                        |   IFNULL(a.Name, '') as Name,
                        |   IFNULL(a.Address, '') as Address,
                        |   IFNULL(a.Login, '') as Login,
                        |   IFNULL(a.Password, '') as Password,
                        |   IFNULL(a.GroupCode, '') as GroupCode,
                        |   IFNULL(a.KktInn, '') as KktInn,
                        |   IFNULL(a.isFfd12, 0) as isFfd12,
                        |   IFNULL(a.sno, 0) as sno,
                        |   IFNULL(a.isDefault, 0) as isDefault,
                        |   IFNULL(a.senderEmail, '') as senderEmail,
                        |   IFNULL(a.isIsmOptional, 0) as isIsmOptional,
                        |   IFNULL(a.isEnterCashierName, 0) as isEnterCashierName,
                        |   a.cashierName as cashierName
                        |FROM ${SQLiteDB.TABLE_AtolOnlineProfiles} AS a
                        """.trimMargin()
            // Получение данных
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            // readFromCursor looks columns up by the aliases in the SELECT above, so renaming an
            // alias there breaks the mapping for that field.
            while (cursor.moveToNext()) {
                val profile = readFromCursor(cursor)
                if (profile != null)
                    result.add(profile)
            }
            cursor.close()

        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_atol_online_profiles), e.message)
        }
        return result
    }

    /**
     * Starts from a default-constructed profile rather than null, so a rowId that matches no row
     * returns that blank object instead of null. A mapping failure inside readFromCursor replaces
     * it with null.
     */
    fun getProfileByRowId(rowId: Int): AtolOnlineProfile? {
        var result: AtolOnlineProfile? = AtolOnlineProfile()
        try {
            val query = """
                    |SELECT IFNULL(a.ID, 0) AS RowID,
                    |   IFNULL(a.ServerID, 0) as ServerID,
                    |   IFNULL(a.Name, '') as Name,
                    |   IFNULL(a.Address, '') as Address,
                    |   IFNULL(a.Login, '') as Login,
                    |   IFNULL(a.Password, '') as Password,
                    |   IFNULL(a.GroupCode, '') as GroupCode,
                    |   IFNULL(a.KktInn, '') as KktInn,
                    |   IFNULL(a.isFfd12, 0) as isFfd12,
                    |   IFNULL(a.sno, 0) as sno,
                    |   IFNULL(a.isDefault, 0) as isDefault,
                    |   IFNULL(a.senderEmail, '') as senderEmail,
                    |   IFNULL(a.isIsmOptional, 0) as isIsmOptional,
                    |   IFNULL(a.isEnterCashierName, 0) as isEnterCashierName,
                    |   a.cashierName as cashierName
                    |FROM ${SQLiteDB.TABLE_AtolOnlineProfiles} AS a
                    |WHERE RowID = $rowId
                    """.trimMargin()

            // Получение данных
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            // If several rows match, each one overwrites result, so the last row read is returned.
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_atol_online_profiles), e.message)
        }
        return result
    }

    /**
     * Picks the row whose isDefault flag is 1. updateInDBByServerID clears the other flags when a
     * new default is set, so normally at most one row matches.
     */
    fun getDefaultProfile(): AtolOnlineProfile? {
        // With no row flagged as default, callers get null.
        var result: AtolOnlineProfile? = null
        try {
            val query = """
                    |SELECT IFNULL(a.ID, 0) AS RowID,
                    |   IFNULL(a.ServerID, 0) as ServerID,
                    |   IFNULL(a.Name, '') as Name,
                    |   IFNULL(a.Address, '') as Address,
                    |   IFNULL(a.Login, '') as Login,
                    |   IFNULL(a.Password, '') as Password,
                    |   IFNULL(a.GroupCode, '') as GroupCode,
                    |   IFNULL(a.KktInn, '') as KktInn,
                    |   IFNULL(a.isFfd12, 0) as isFfd12,
                    |   IFNULL(a.sno, 0) as sno,
                    |   IFNULL(a.isDefault, 0) as isDefault,
                    |   IFNULL(a.senderEmail, '') as senderEmail,
                    |   IFNULL(a.isIsmOptional, 0) as isIsmOptional,
                    |   IFNULL(a.isEnterCashierName, 0) as isEnterCashierName,
                    |   a.cashierName as cashierName
                    |FROM ${SQLiteDB.TABLE_AtolOnlineProfiles} AS a
                    |WHERE isDefault = 1
                    """.trimMargin()

            // Получение данных
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            // If more than one row is flagged, the last one read wins.
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_atol_online_profiles), e.message)
        }
        return result
    }

    /**
     * Checks whether any row other than the one with this ID already uses the INN, so re-saving a
     * profile with its own INN does not count as a duplicate. For example, rows 5 and 7 both
     * holding the same INN make the check for id 5 return true. An id that matches no row checks
     * every row.
     */
    fun isInnDuplicated(id: Int, inn: String): Boolean {
        try {
            val query = """
                    |SELECT EXISTS(
                    |  SELECT 1
                    |  FROM ${SQLiteDB.TABLE_AtolOnlineProfiles} AS a
                    |  WHERE a.ID <> $id AND a.KktInn = ?
                    |  LIMIT 1
                    |)
                    """.trimMargin()

            // Получение данных
            val cursor = SQLiteDB.getInstance().rawQuery(query, arrayOf(inn))
            // SELECT EXISTS always yields exactly one row holding 0 or 1, so the loop body runs
            // once and returns from there.
            while (cursor.moveToNext()) {
                val isDuplicated = if (cursor.getInt(0) == 1) true else false
                cursor.close()
                return isDuplicated
            }
            cursor.close()
            return false

        } catch (e: Exception) {
            // Unlike the other readers, this one only prints the stack trace and answers false,
            // which treats a failed check as "not duplicated".
            e.printStackTrace()
        }
        return false
    }

    /**
     * Like getProfileByRowId, this returns a blank profile when no row has this INN, and the last
     * match when several do. The INN goes into the SQL text through toSql rather than as a bound
     * parameter.
     */
    fun getProfileByInn(inn: String): AtolOnlineProfile? {
        var result: AtolOnlineProfile? = AtolOnlineProfile()
        try {
            val query = """
                    |SELECT IFNULL(a.ID, 0) AS RowID,
                    |   IFNULL(a.ServerID, 0) as ServerID,
                    |   IFNULL(a.Name, '') as Name,
                    |   IFNULL(a.Address, '') as Address,
                    |   IFNULL(a.Login, '') as Login,
                    |   IFNULL(a.Password, '') as Password,
                    |   IFNULL(a.GroupCode, '') as GroupCode,
                    |   IFNULL(a.KktInn, '') as KktInn,
                    |   IFNULL(a.isFfd12, 0) as isFfd12,
                    |   IFNULL(a.sno, 0) as sno,
                    |   IFNULL(a.isDefault, 0) as isDefault,
                    |   IFNULL(a.senderEmail, '') as senderEmail,
                    |   IFNULL(a.isIsmOptional, 0) as isIsmOptional,
                    |   IFNULL(a.isEnterCashierName, 0) as isEnterCashierName,
                    |   a.cashierName as cashierName
                    |FROM ${SQLiteDB.TABLE_AtolOnlineProfiles} AS a
                    |WHERE KktInn = ${inn.toSql()}
                    """.trimMargin()

            // Получение данных
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_atol_online_profiles), e.message)
        }
        return result
    }

    /**
     * The eight ? placeholders are filled in column order: Name, Address, Login, Password,
     * GroupCode, KktInn, senderEmail, cashierName. Adding a column means keeping the placeholder
     * list and the argument array aligned. A null cashierName is stored as an empty string and a
     * null sno as 0.
     */
    fun insert(profile: AtolOnlineProfile): Int {
        try {
            val query = """
                |INSERT INTO ${SQLiteDB.TABLE_AtolOnlineProfiles} (
                |    Name, 
                |    Address, 
                |    Login,  
                |    Password,  
                |    GroupCode,  
                |    KktInn,  
                |    isFfd12,  
                |    sno,  
                |    isDefault,  
                |    senderEmail,
                |    isIsmOptional,
                |    isEnterCashierName,
                |    cashierName
                |   ) 
                |VALUES(
                |    ?, 
                |    ?, 
                |    ?, 
                |    ?, 
                |    ?, 
                |    ?, 
                |    ${if (profile.isFfd12) 1 else 0}, 
                |    ${profile.sno?.id ?: 0}, 
                |    ${if (profile.isDefault) 1 else 0},
                |    ?,
                |    ${if (profile.isIsmOptional) 1 else 0},
                |    ${if (profile.isEnterCashierName) 1 else 0},
                |    ?
                |)""".trimMargin()
            // Booleans are written into the SQL text as 1 or 0. For example, isFfd12 = true with
            // sno id 2 yields "1, 2," in the VALUES list.
            SQLiteDB.getInstance().execSQL(
                query,
                arrayOf<Any?>(
                    profile.name,
                    profile.address,
                    profile.login,
                    profile.password,
                    profile.groupcode,
                    profile.kktInn,
                    profile.senderEmail,
                    profile.cashierName ?: ""
                )
            )

            // Получаем ID последней вставленной записи
            return SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_AtolOnlineProfiles)
        } catch (e: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_atol_online_profiles),
                e.message
            )
        }
        return 0
    }

    /**
     * Matches the row by the local innerId, not by serverId. When the profile is marked default,
     * the other flags are cleared before the row is written.
     */
    fun updateInDBByServerID(profile: AtolOnlineProfile): Boolean {
        try {
            // Если профиль ещё не был профилем по умолчанию, снимаем признак isDefault со всех профилей
            if (profile.isDefault) {
                // Reads the row's current flag so that re-saving a profile that is already the
                // default skips the reset step.
                val checkQuery = """
                    |SELECT isDefault
                    |FROM ${SQLiteDB.TABLE_AtolOnlineProfiles}
                    |WHERE ID = ${profile.innerId}
                    """.trimMargin()
                val cursor = SQLiteDB.getInstance().rawQuery(checkQuery, null)
                var isAlreadyDefault = false
                while (cursor.moveToNext()) {
                    isAlreadyDefault = cursor.getInt(cursor.getColumnIndex("isDefault")) > 0
                }
                cursor.close()

                // The reset must run before the row update below. Otherwise it would also clear
                // the flag just written. Example: row 1 is the default and row 2 is saved with
                // isDefault = true. The check reads 0 for row 2, every row is set to 0, and then
                // row 2 is set to 1, leaving row 2 as the only default.
                if (!isAlreadyDefault) {
                    val resetDefaultsQuery = """
                        |UPDATE ${SQLiteDB.TABLE_AtolOnlineProfiles}
                        |SET isDefault = 0
                        """.trimMargin()
                    SQLiteDB.getInstance().execSQL(resetDefaultsQuery)
                }
            }

            // The bound arguments follow the ? order: Name, Address, Login, Password, GroupCode,
            // KktInn, senderEmail, cashierName. The flags and sno are written into the SQL text.
            // An innerId that matches no row updates nothing and still returns true.
            val query = """
                |UPDATE ${SQLiteDB.TABLE_AtolOnlineProfiles}
                |SET 
                |    Name = ?,
                |    Address = ?,
                |    Login = ?,
                |    Password = ?,
                |    GroupCode = ?,
                |    KktInn = ?,
                |    isFfd12 = ${if (profile.isFfd12) 1 else 0},
                |    sno = ${profile.sno?.id ?: 0},
                |    senderEmail = ?,
                |    isDefault = ${if (profile.isDefault) 1 else 0},
                |    isIsmOptional = ${if (profile.isIsmOptional) 1 else 0},
                |    isEnterCashierName = ${if (profile.isEnterCashierName) 1 else 0},
                |    cashierName = ?
                |WHERE ID = ${profile.innerId}
                """.trimMargin()
            SQLiteDB.getInstance().execSQL(
                query,
                arrayOf<Any?>(
                    profile.name,
                    profile.address,
                    profile.login,
                    profile.password,
                    profile.groupcode,
                    profile.kktInn,
                    profile.senderEmail,
                    profile.cashierName ?: ""
                )
            )
            return true
        } catch (e: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_update_atol_profiles),
                "${e.message}"
            )
            return false
        }
    }

    /**
     * Has no try/catch, so database errors propagate to the caller. A rowId with no matching row
     * deletes nothing.
     */
    fun deleteByRowId(rowId: Int) {
        val query = """
            |DELETE FROM ${SQLiteDB.TABLE_AtolOnlineProfiles}
            |WHERE ID = $rowId
            """.trimMargin()
        SQLiteDB.getInstance().execSQL(query)
    }

    /**
     * Removes every profile row, including the default. Exceptions propagate to the caller.
     */
    fun deleteAll() {
        val query = "DELETE FROM ${SQLiteDB.TABLE_AtolOnlineProfiles}"
        SQLiteDB.getInstance().execSQL(query)
    }

    /**
     * cashierName is the only column selected without IFNULL, so it can come back null. The other
     * text fields are never null here. Integer flags become true for any value above 0. Returns
     * null if any column lookup or read throws.
     */
    private fun readFromCursor(cursor: Cursor): AtolOnlineProfile? {
        return try {
            AtolOnlineProfile().apply {
                this.innerId = cursor.getInt(cursor.getColumnIndex("RowID"))
                this.serverId = cursor.getInt(cursor.getColumnIndex("ServerID"))
                this.name = cursor.getString(cursor.getColumnIndex("Name"))
                this.address = cursor.getString(cursor.getColumnIndex("Address"))
                this.login = cursor.getString(cursor.getColumnIndex("Login"))
                this.password = cursor.getString(cursor.getColumnIndex("Password"))
                this.groupcode = cursor.getString(cursor.getColumnIndex("GroupCode"))
                this.kktInn = cursor.getString(cursor.getColumnIndex("KktInn"))
                this.isFfd12 = cursor.getInt(cursor.getColumnIndex("isFfd12")) > 0
                this.sno = SnoEnumAtol.getById(cursor.getInt(cursor.getColumnIndex("sno")))
                this.isDefault = cursor.getInt(cursor.getColumnIndex("isDefault")) > 0
                this.senderEmail = cursor.getString(cursor.getColumnIndex("senderEmail"))
                this.isIsmOptional = cursor.getInt(cursor.getColumnIndex("isIsmOptional")) > 0
                this.isEnterCashierName =
                    cursor.getInt(cursor.getColumnIndex("isEnterCashierName")) > 0
                this.cashierName = cursor.getString(cursor.getColumnIndex("cashierName"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
