/*
 * Adds, reads, updates and deletes delivery cancellation reasons in a local SQLite table through
 * the shared SQLiteDB instance, building each SQL statement as a string. The write methods double
 * single quotes in Value, write a null Value as SQL NULL and store the comment flag as 1 or 0,
 * which getList turns back into a boolean. Every method catches exceptions, prints the stack trace
 * and shows a localized error instead of throwing.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import java.util.ArrayList

class DeliveryReasonCancelLocalRepo {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// *** DB CRUD *** ///
    //////////////////////////////////////////////////////////////////////////////////////////////////

    fun insertInDB(deliveryReasonCancel: DeliveryReasonCancel) {
        try {
            // Value It's becomes 'It''s', and a serverID of 5 is written as the quoted literal
            // '5'.
            SQLiteDB.getInstance().execSQL("INSERT INTO ${SQLiteDB.TABLE_DeliveryReasonsCancel} \r\n " +
                    "(ServerID, Value, WithComment) \n " +
                    "VALUES( \n'${deliveryReasonCancel.serverID}', \n" +
                    "${deliveryReasonCancel.value?.let { "'" + it.replace("'", "''") + "'" } ?: "NULL"}, \n" +
                    "'${if (deliveryReasonCancel.isWithComment) "1" else "0"}' \n) "
            )
        } catch (e: Exception) {
            e.printStackTrace()
            val err = Utils.getResourcesString(R.string.sql_error_insert_delivery_reason_cancel)
            Utils.showError(err, "" + e.message)
        }
    }

    /**
     * Both clauses replace the placeholder lines word for word, so callers must write the WHERE
     * and ORDER BY keywords themselves; a null or empty clause just removes its placeholder.
     */
    fun getList(whereClause: String? = null, orderClause: String? = null): ArrayList<DeliveryReasonCancel> {
        val deliveryReasonsCancel = ArrayList<DeliveryReasonCancel>()
        try {
            // Because of IFNULL, a Value stored as NULL comes back as an empty string rather than
            // null.
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(
                """
                SELECT 
                IFNULL(ID, 0) as ID,
                IFNULL(ServerID, '') as ServerID, 
                IFNULL(Value, '') as Value, 
                IFNULL(WithComment, 0) as WithComment 
                FROM ${SQLiteDB.TABLE_DeliveryReasonsCancel} 
                 --<WHERE>
                 --<ORDER>
                """.trimIndent().replace("--<WHERE>", if (Utils.nullOrEmpty(whereClause)) "" else whereClause!!)
                    .replace("--<ORDER>", if (Utils.nullOrEmpty(orderClause)) "" else orderClause!!),
                null
            )
            while (cursor.moveToNext()) {
                val deliveryReasonCancel = DeliveryReasonCancel()
                deliveryReasonCancel.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                deliveryReasonCancel.value = cursor.getString(cursor.getColumnIndex("Value"))
                // Any stored flag other than 1 reads as false.
                deliveryReasonCancel.isWithComment = cursor.getInt(cursor.getColumnIndex("WithComment")) == 1
                deliveryReasonsCancel.add(deliveryReasonCancel)
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_reason_cancel), e.message)
        }
        // After an error this returns the rows read before the failure, which may be none.
        return deliveryReasonsCancel
    }
    /**При успешном обновлении возвращает true, иначе false**/
    fun updateInDBByServerID(deliveryReasonCancel: DeliveryReasonCancel): Boolean {
        try {
            SQLiteDB.getInstance()
                .execSQL("UPDATE ${SQLiteDB.TABLE_DeliveryReasonsCancel} \n SET \n" +
                        "Value = ${deliveryReasonCancel.value?.let { "'" + it.replace("'", "''") + "'" } ?: "NULL"}, " +
                        "WithComment = '${if (deliveryReasonCancel.isWithComment) "1" else "0"}' \n" +
                        "WHERE ServerID = ${deliveryReasonCancel.serverID}"
                )
            // True means only that execSQL did not throw; it is also returned when no row has this
            // ServerID.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            val err = Utils.getResourcesString(R.string.sql_error_update_delivery_reason_cancel)
            Utils.showError(err, "" + e.message)
            return false
        }
    }
    /**При успешном удалении возвращает true, иначе false**/
    fun deleteFromDBByServerID(serverID: Int): Boolean {
        // As with the update, success is reported even when no row matched serverID.
        try {
            SQLiteDB.getInstance()
                .execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryReasonsCancel}\nWHERE ServerID = $serverID")
        } catch (e: Exception) {
            e.printStackTrace()
            val err =  Utils.getResourcesString(R.string.sql_error_delete_delivery_reason_cancel)
            Utils.showError(err, "" + e.message)
            return false
        }
        return true
    }
}
