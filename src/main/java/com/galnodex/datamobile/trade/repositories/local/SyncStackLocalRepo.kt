/*
 * Maintains the SyncStack table of queued changes. Each entry is identified by table name,
 * operation code, optional field and key ID, and tagged with a timestamp and a user server ID.
 * insert takes getMaxTimestamp's result and derives a timestamp strictly greater than any stored
 * one. The filtered delete, exist and getList share one matching rule: table and operation are
 * always compared, while field is compared only when non-empty and key only when positive.
 * readFromCursor turns rows back into SyncStack objects and relies on the column aliases used by
 * both getList queries. Most methods print and swallow exceptions; getMaxTimestamp and
 * deleteAllForCurrentUser let them propagate.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.extensions.appendTo
import com.galnodex.datamobile.trade.common.extensions.appendToIf
import com.galnodex.datamobile.trade.common.extensions.toSqlNotNull
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.SyncStack

class SyncStackLocalRepo {

    /* Добавить запись */
    fun insert(syncStack: SyncStack) {
        val timeNow = System.currentTimeMillis()
        // Example: with a stored maximum of 1000 and a clock reading of 900, the new row gets
        // 1001; with a clock reading of 1200 it gets 1200. The call sits outside the try, so a
        // failing getMaxTimestamp query escapes insert.
        val maxTimestamp = getMaxTimestamp()
        // Метка времени всегда больше последней сохранённой
        val timestamp = if (maxTimestamp >= timeNow) maxTimestamp + 1 else timeNow
        try {
            // Values are spliced into the text: tableName and field go inside single quotes, and
            // the operation is stored as its enum value property.
            val sql = "INSERT INTO ${SQLiteDB.TABLE_SyncStack} \n" +
                    "(TableName, Operation, Field, Key_ID, Timestamp, User_ServerID) " +
                    "VALUES ('${syncStack.tableName}', \n" +
                    "${syncStack.operation.value}, \n" +
                    "'${syncStack.field}', \n" +
                    "${syncStack.key_ID}, \n" +
                    "${timestamp}, \n" +
                    "${syncStack.userServerID})"

            SQLiteDB.getInstance().execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* Добавить запись */
    fun insert(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String = "",
        key_ID: Int
    ) {
        // When no user is set, the entry is tagged with -1 as its user server ID.
        val userServerId = Core.currentUser?.serverID ?: -1
        insert(SyncStack(tableName, operation, field, key_ID, userServerId))
    }

    /* Добавить запись */
    fun insert(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String = "",
        key_ID: Int,
        userServerId: Int
    ) {
        insert(SyncStack(tableName, operation, field, key_ID, userServerId))
    }

    /* Удалить запись */
    fun delete(syncStack: SyncStack) {
        // Delegates to the filtered delete, so it removes every row matching table, operation and,
        // when set, field and key, not just this record's own row. rowID is not used.
        delete(
            syncStack.tableName,
            syncStack.operation,
            syncStack.field,
            syncStack.key_ID
        )
    }

    /* Удалить записи */
    fun delete(
        table: String,
        operation: DMEnums.SyncStackOperations,
        field: String = "",
        keyId: Int = 0
    ) {
        try {
            // The Field and Key_ID conditions are appended only when field is non-empty and keyId
            // is above 0. With the default arguments, every entry of that table and operation is
            // deleted.
            val sql = buildString {
                """
                |DELETE FROM ${SQLiteDB.TABLE_SyncStack} 
                |WHERE TableName = ${table.toSqlNotNull()}
                |   AND Operation = ${operation.value} """.appendTo(this)
                ("|   AND Field = ${field.toSqlNotNull()}").appendToIf(this, field.isNotEmpty())
                ("|   AND Key_ID = ${keyId}").appendToIf(this, keyId > 0)
            }
            SQLiteDB.getInstance().execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Удаляет все синхронизации текущего пользователя */
    fun deleteAllForCurrentUser() {
        // With no current user, the condition becomes User_ServerID = null, which SQL never
        // satisfies, so nothing is deleted. The -1 entries written by insert in that case stay in
        // the table.
        SQLiteDB.getInstance().execSQL(
            "DELETE FROM ${SQLiteDB.TABLE_SyncStack} WHERE User_ServerID = ${Core.currentUser?.serverID}"
        )
    }

    /* Заменить ключ */
    fun updateKeyID(tableName: String, operation: DMEnums.SyncStackOperations, oldID: Int, newID: Int) {
        // Changes the key only on entries of the given table and operation whose Key_ID equals
        // oldID. Field and user are not part of the match.
        try {
            val sql = "UPDATE " + SQLiteDB.TABLE_SyncStack + " \n" +
                    "SET Key_ID = " + newID + " \n" +
                    "WHERE TableName = '" + tableName + "' \n" +
                    "    AND Operation = " + operation.value + " \n" +
                    "    AND Key_ID = " + oldID + " \n"

            SQLiteDB.getInstance().execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* Максимальный таймштамп */
    fun getMaxTimestamp(): Long {
        // MAX over an empty table yields one row holding NULL, which getLong reads as 0. The first
        // insert therefore falls back to the current time. There is no try here, so query errors
        // propagate to the caller.
        var result: Long = 0
        var cursor: Cursor
        val sql = "SELECT MAX(Timestamp) as Timestamp\n" +
                "FROM " + SQLiteDB.TABLE_SyncStack + " \n"
        cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        while (cursor.moveToNext()) {
            result = cursor.getLong(cursor.getColumnIndex("Timestamp"))
        }
        cursor.close()

        return result
    }

    /* Список всех записей */
    fun getList(): ArrayList<SyncStack> {
        var cursor: Cursor
        val records = ArrayList<SyncStack>()
        try {
            // Columns are aliased to the names readFromCursor looks up, and NULLs are replaced
            // with '' or -1. Rows come back ordered by local row ID.
            val sql = "SELECT \n" +
                    "IFNULL(ID, 0) as RowID,\n" +
                    "IFNULL(TableName, '') as TableName, \n" +
                    "IFNULL(Operation, -1) as Operation, \n" +
                    "IFNULL(Field, '') as Field, \n" +
                    "IFNULL(Key_ID, -1) as Key_ID, \n" +
                    "IFNULL(Timestamp, -1) as Timestamp, \n" +
                    "IFNULL(User_ServerID, -1) as UserServerID \n" +
                    "FROM " + SQLiteDB.TABLE_SyncStack + " ORDER BY ID"

            cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val syncStack = readFromCursor(cursor)
                records.add(syncStack)
            }

            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return records
    }

    /* Список всех записей по ключу */
    fun getList(syncStack: SyncStack): ArrayList<SyncStack> {
        val result = ArrayList<SyncStack>()

        try {
            // Uses the same conditional Field and Key_ID filtering as the filtered delete and
            // exist. The use block closes the cursor even if reading a row throws.
            val sql = buildString {
                """
                |SELECT 
                |   IFNULL(ID, 0) as RowID,
                |   IFNULL(TableName, '') as TableName, 
                |   IFNULL(Operation, -1) as Operation, 
                |   IFNULL(Field, '') as Field, 
                |   IFNULL(Key_ID, -1) as Key_ID, 
                |   IFNULL(Timestamp, -1) as Timestamp, 
                |   IFNULL(User_ServerID, -1) as UserServerID 
                |FROM ${SQLiteDB.TABLE_SyncStack}
                |WHERE TableName = '${syncStack.tableName}' 
                |   AND Operation = ${syncStack.operation.value}""".appendTo(this)
                ("|   AND Field = ${syncStack.field.toSqlNotNull()}")
                    .appendToIf(this, syncStack.field.isNotEmpty())
                ("|   AND Key_ID = ${syncStack.key_ID}")
                    .appendToIf(this, syncStack.key_ID > 0)
            }

            SQLiteDB.getInstance().rawQuery(sql, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val rec = readFromCursor(cursor)
                    result.add(rec)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /* Получить запись из cursor */
    fun readFromCursor(cursor: Cursor): SyncStack {
        // The cursor must expose the RowID, TableName, Operation, Field, Key_ID, Timestamp and
        // UserServerID aliases. The stored operation code is used as an index into values(), so it
        // must equal the constant's position: code 2 maps to the third constant. A NULL operation,
        // read as -1, leaves the SyncStack default in place.
        val rec = SyncStack()
        rec.key_ID = cursor.getInt(cursor.getColumnIndex("Key_ID"))
        rec.field = cursor.getString(cursor.getColumnIndex("Field"))
        rec.rowID = cursor.getInt(cursor.getColumnIndex("RowID"))
        rec.tableName = cursor.getString(cursor.getColumnIndex("TableName"))
        rec.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"))
        rec.userServerID = cursor.getInt(cursor.getColumnIndex("UserServerID"))
        val operation = cursor.getInt(cursor.getColumnIndex("Operation"))
        if (operation > -1) {
            rec.operation = DMEnums.SyncStackOperations.values()[operation]
        }
        return rec
    }

    /* Запись уже существует? */
    fun exist(syncStack: SyncStack): Boolean {
        // Matches by local row ID only. Table, operation, field and key play no part here.
        var result = false
        try {
            val sql = "SELECT COUNT(*) as Qty\n" +
                    "FROM " + SQLiteDB.TABLE_SyncStack + " \n" +
                    "WHERE ID = " + syncStack.rowID

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Qty")) > 0
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /* Запись уже существует? */
    fun exist(
        table: String,
        operation: DMEnums.SyncStackOperations,
        field: String = "",
        keyId: Int = 0
    ): Boolean {
        // True when at least one entry matches table and operation, plus field and key under the
        // same conditions as the filtered delete.
        var result = false
        try {
            val sql = buildString {
                """
                |SELECT COUNT(*) as Qty
                |FROM ${SQLiteDB.TABLE_SyncStack}
                |WHERE TableName = '${table}' 
                |   AND Operation = ${operation.value}""".appendTo(this)
                ("|   AND Field = ${field.toSqlNotNull()}").appendToIf(this, field.isNotEmpty())
                ("|   AND Key_ID = ${keyId}").appendToIf(this, keyId > 0)
            }

            SQLiteDB.getInstance().rawQuery(sql, null).use { cursor ->
                while (cursor.moveToNext()) {
                    result = cursor.getInt(cursor.getColumnIndex("Qty")) > 0
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /* Есть ли данные на отправку поставки? */
    fun hasDeliveryData(): Boolean {
        var result = false

        try {
            // Counts queued entries from any of the six delivery-related tables, regardless of
            // operation or user. A failed query yields false.
            val sql = "SELECT COUNT(*) AS Qty \n" +
                    " FROM " + SQLiteDB.TABLE_SyncStack + " \n" +
                    " WHERE TableName = '" + SQLiteDB.TABLE_Deliveries + "' \n" +
                    "    OR TableName = '" + SQLiteDB.TABLE_DeliveryDetails + "' \n" +
                    "    OR TableName = '" + SQLiteDB.TABLE_DeliveryPayments + "' \n" +
                    "    OR TableName = '" + SQLiteDB.TABLE_DeliveryRefunds + "' \n" +
                    "    OR TableName = '" + SQLiteDB.TABLE_DeliveryRefundDetails + "' \n" +
                    "    OR TableName = '" + SQLiteDB.TABLE_DeliveryRefundPayments + "' \n"
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Qty")) > 0
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }

        return result
    }

    /* Есть ли данные на отправку продажи? */
    fun hasSellerData(): Boolean {
        var result = false

        try {
            // Same check as hasDeliveryData, but for the three order tables.
            val sql = "SELECT COUNT(*) AS Qty \n" +
                    " FROM " + SQLiteDB.TABLE_SyncStack + " \n" +
                    " WHERE TableName = '" + SQLiteDB.TABLE_Orders + "' \n" +
                    "    OR TableName = '" + SQLiteDB.TABLE_OrderDetails + "' \n" +
                    "    OR TableName = '" + SQLiteDB.TABLE_OrderPayments + "' \n"
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Qty")) > 0
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }

        return result
    }
}
