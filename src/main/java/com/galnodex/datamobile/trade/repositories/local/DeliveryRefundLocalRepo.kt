/*
 * Stores and reads delivery refund documents in the local SQLite database reached through
 * SQLiteDB.getInstance(). Writes turn DeliveryRefund objects into SQL text, and reads map cursor
 * rows back into DeliveryRefund objects. A refund row is addressed either by its local ID column
 * (innerID on the object) or by its ServerID: insertInDB returns the local ID and updateServerID
 * later attaches the server one, so the identifier a method uses decides which rows it can reach.
 * Full reads go through readFromCursor or the equivalent inline mapping in getByServerID, and both
 * can load the linked Delivery through DeliveryLocalRepo. Most methods catch exceptions, print the
 * stack trace, sometimes show a localized error, and return a fallback such as false, -1, null or
 * a partial or empty list; updateIsDetailsUpdated instead lets exceptions reach the caller.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus

class DeliveryRefundLocalRepo {
    /**
     * These child-table repositories are used only by deleteRefundByRowIdWithDependencies, which
     * clears barcodes, details and payments before removing the refund row.
     */
    private val deliveryRefundDetailsBarcodeLocalRepo = DeliveryRefundDetailsBarcodeLocalRepo()
    private val deliveryRefundDetailLocalRepo = DeliveryRefundDetailLocalRepo()
    private val deliveryRefundPaymentLocalRepo = DeliveryRefundPaymentLocalRepo()

    /**
     * Lists the current user's refunds with no extra filter and in the order SQLite returns them,
     * by passing null for both parts to the two-argument overload.
     */
    fun getForCurrentUser(): List<DeliveryRefund> {
        return getForCurrentUser(null, null)
    }

    /**
     * whereAnd is spliced in after a literal AND, so it must be a bare condition that may use the
     * aliases dr and d. order is spliced in unchanged, so it must carry its own ORDER BY. Only
     * header columns plus the joined delivery number and cheque id are selected, so every other
     * DeliveryRefund field keeps its default.
     */
    fun getForCurrentUser(whereAnd: String?, order: String?): List<DeliveryRefund> {
        val result = java.util.ArrayList<DeliveryRefund>()
        try {
            // When Core.currentUser is null the condition renders as User_ServerID = null, which
            // SQLite never evaluates as true, so the list comes back empty. The markers are
            // written as SQL line comments, so the text would still parse if a marker were left in
            // place.
            var sql: String = ("SELECT "
                    + "\nIFNULL(dr.ID, 0) as RowID,"
                    + "\nIFNULL(dr.ServerID, '') as ServerID, "
                    + "\nIFNULL(dr.Date, '') as Date, "
                    + "\nIFNULL(dr.Number, '') as Number, "
                    + "\nIFNULL(dr.IsUnloaded, 0) as IsUnloaded, "
                    + "\nIFNULL(dr.Comment, '') as Comment, "
                    + "\nIFNULL(dr.User_ServerID, 0) as User_ServerID, "
                    + "\nIFNULL(d.Number, 0) as Delivery_Number, "
                    + "\nIFNULL(d.ChequeExternalId, '') as ChequeExternalId "
                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds + " as dr "
                    + "\nLEFT JOIN " + SQLiteDB.TABLE_Deliveries + " AS d ON d.ServerID = dr.Delivery_ServerID "
                    + "\nWHERE dr.User_ServerID = " + Core.currentUser?.serverID
                    + "\n --<WHERE>"
                    + "\n --<ORDER>")

            // Example: whereAnd "dr.IsUnloaded = 0" and order "ORDER BY dr.Date DESC" turn the
            // tail into WHERE dr.User_ServerID = 7 AND dr.IsUnloaded = 0 ORDER BY dr.Date DESC. A
            // null or empty whereAnd leaves only a space, and a null or empty order leaves
            // nothing.
            sql = sql.replace("--<WHERE>", if (Utils.nullOrEmpty(whereAnd)) " " else " AND $whereAnd")
                .replace("--<ORDER>", if (Utils.nullOrEmpty(order)) "" else order.toString())

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                // One new object is created per cursor row, so the list follows cursor order.
                val obj = DeliveryRefund()
                //Header
                obj.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
                // ServerID falls back to an empty string when NULL, and getInt reads that as 0, so
                // a refund without a server ID comes back with serverID 0.
                obj.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))

                obj.date = cursor.getString(cursor.getColumnIndex("Date"))
                obj.number = cursor.getString(cursor.getColumnIndex("Number"))
                obj.comment = cursor.getString(cursor.getColumnIndex("Comment"))
                // Flags are stored as integers: any positive value counts as true, and NULL
                // becomes 0 through IFNULL and so false.
                obj.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0

                // This Delivery is a bare object that holds only its number and is not loaded
                // through DeliveryLocalRepo. When no delivery matches, IFNULL gives 0 and the
                // number reads as "0".
                obj.delivery = Delivery()
                obj.delivery!!.number = cursor.getString(cursor.getColumnIndex("Delivery_Number"))

                obj.chequeExternalId = cursor.getString(cursor.getColumnIndex("ChequeExternalId"))

                result.add(obj)
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // The rows read before the failure stay in result, so the caller can get a partial
            // list together with the error message.
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_refunds),
                ex.message
            )
        }

        return result
    }

    //Проверка на IsDeleted для рефаунда по его серверной ID
    fun getIsDeleted(deliveryRefundServerID: Int): Boolean {
        // Returns true only when a row with this ServerID has a positive IsDeleted. A missing row,
        // a NULL flag and an exception all give false, so false does not prove that the row
        // exists.
        try {
            val sql: String = ("SELECT IFNULL(IsDeleted, 0) as IsDeleted"
                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds
                    + " \nWHERE ServerID = " + deliveryRefundServerID
                    + "\n")

            // The while returns on its first row, so it acts as an if. use closes the cursor on
            // that early return as well as on a normal exit.
            SQLiteDB.getInstance().rawQuery(sql, null)?.use { cursor ->
                while (cursor.moveToNext()) return cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * Returns stub DeliveryRefund objects that carry only serverID and innerID, one for each
     * refund row linked to the delivery, with no user, deleted or printed filter. After an
     * exception the list holds what was read so far.
     */
    fun getIDsForDelivery(deliveryServerID: Int): List<DeliveryRefund> {
        val result = ArrayList<DeliveryRefund>()

        try {
            val sql: String = ("SELECT "
                    + "\n   IFNULL(dd.ID, 0) as RowID,"
                    + "\n   IFNULL(dd.ServerID, '') as ServerID "
                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds + " as dd "
                    + "\nWHERE dd.Delivery_ServerID = " + deliveryServerID + "\n")

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val obj =
                    DeliveryRefund()

                obj.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                obj.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))

                result.add(obj)
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Writes a new refund row and returns its local ID from SQLQuery.getLastAutoincrementID, or -1
     * after an error. The caller has to put that value into innerID before any ID-keyed method can
     * reach the row. Every value is written inside quotes, free-text fields go through
     * Utils.getCorrectSQLInsertValue first, and booleans become 1 or 0.
     */
    fun insertInDB(deliveryRefund: DeliveryRefund): Int {
        try {
            val db = SQLiteDB.getInstance()

            // The column list and the value list are positional, so a column added to one must be
            // added at the same place in the other, or the values shift into the wrong columns. A
            // null user writes 0, a null pay or doc status writes an empty string, and a null
            // chequeExternalId is written as an empty string.
            val sql = ("INSERT INTO " + SQLiteDB.TABLE_DeliveryRefunds + " \r\n "
                    + "(ServerID, Date, Number, IsUnloaded, IsCheckPrinted, Comment, User_ServerID, Delivery_ServerID"
                    + ",DateFrom, DateTo, Barcode, TypePay, ClientNotificationType, IsTaken, Phone, Email, Priority, Address, Manager, Inn, ClientName, PayStatus_ServerID, DocStatus_ServerID, FiscalTags, IsDetailsUpdated"
                    + ",StartedAt,ChequeExternalId"
                    + ") \n VALUES( \n"
                    + "'" + deliveryRefund.serverID + "', \n"
                    + "'" + deliveryRefund.date + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.number) + "', \n"
                    + "'" + (if (deliveryRefund.isUnloaded) 1 else 0) + "', \n"
                    + "'" + (if (deliveryRefund.isCheckPrinted) 1 else 0) + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.comment) + "', \n"
                    + "'" + (if (deliveryRefund.user == null) "0" else deliveryRefund.user!!.serverID) + "', \n"
                    + "'" + deliveryRefund.deliveryServerID + "', \n"
                    + "'" + deliveryRefund.dateFrom + "', \n"
                    + "'" + deliveryRefund.dateTo + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.barcode) + "', \n"
                    + "'" + deliveryRefund.typePay?.value + "', \n"
                    + "'" + deliveryRefund.clientNotificationType.value + "', \n"
                    + "'" + (if (deliveryRefund.isTaken) 1 else 0) + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.phoneToNotification) + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.email) + "', \n"
                    + "'" + deliveryRefund.priority + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.address) + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.manager) + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.inn) + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.clientName) + "', \n"
                    + "'" + (if (deliveryRefund.payStatus != null) deliveryRefund.payStatus!!.serverID else "") + "', \n"
                    + "'" + (if (deliveryRefund.docStatus != null) deliveryRefund.docStatus!!.serverID else "") + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.fiscalTagsJson) + "', \n"
                    + "'" + (if (deliveryRefund.isDetailsUpdated) 1 else 0) + "', \n"
                    + "'" + deliveryRefund.startedAt + "', \n"
                    + "'" + Utils.getCorrectSQLInsertValue(deliveryRefund.chequeExternalId ?: "") + "' \n"
                    + ") ")
            // execSQL returns no row count, and the new ID is fetched by the separate call that
            // follows, so these two calls must stay in this order.
            db.execSQL(sql)

            return SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryRefunds)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_insert_delivery_refund),
                "" + ex.message
            )
        }

        // This is reached only when the insert or the ID lookup threw, and callers compare against
        // -1 to detect that case.
        return -1
    }

    /**
     * Overwrites the header columns of the row whose ID equals innerID. ServerID, IsUnloaded,
     * IsTaken, ClientNotificationType, Delivery_ServerID and ChequeExternalId are left as they
     * are. true only means the statement ran: an innerID that matches no row changes nothing and
     * still returns true.
     */
    fun updateInDB_ByRowID(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val db = SQLiteDB.getInstance()

            // A null user writes User_ServerID as 0, and a null pay or doc status writes an empty
            // string, the same as insertInDB.
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " \n "
                    + "SET \n"
                    + "Date = '" + deliveryRefund.date + "', "
                    + "Number = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.number) + "', "
                    + "Comment = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.comment) + "', "

                    + "Date = '" + deliveryRefund.date + "', "
                    + "DateFrom = '" + deliveryRefund.dateFrom + "', "
                    + "DateTo = '" + deliveryRefund.dateTo + "', "
                    + "Barcode = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.barcode) + "', "
                    + "TypePay = '" + deliveryRefund.typePay?.value + "', "
                    + "Phone = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.phoneToNotification) + "', "
                    + "Email = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.email) + "', "
                    + "Priority = '" + deliveryRefund.priority + "', "
                    + "Address = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.address) + "', "
                    + "ClientName = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.clientName) + "', "
                    + "Manager = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.manager) + "', "
                    + "Inn = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.inn) + "', "
                    + "PayStatus_ServerID = '" + (if (deliveryRefund.payStatus != null) deliveryRefund.payStatus?.serverID else "") + "', "
                    + "DocStatus_ServerID = '" + (if (deliveryRefund.docStatus != null) deliveryRefund.docStatus?.serverID else "") + "', "
                    + "IsCheckPrinted = '" + (if (deliveryRefund.isCheckPrinted) 1 else 0) + "', "
                    + "IsDetailsUpdated = '" + (if (deliveryRefund.isDetailsUpdated) 1 else 0) + "', "
                    + "FiscalTags = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.fiscalTagsJson) + "', "
                    + "User_ServerID = '" + (if (deliveryRefund.user == null) "0" else deliveryRefund.user?.serverID) + "', "
                    + "StartedAt = '" + deliveryRefund.startedAt + "'" + "\n")
                    .plus(" WHERE ID = ${deliveryRefund.innerID}")

            db.execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_update_delivery_refund),
                "" + ex.message
            )
        }

        return false
    }

    /**
     * Runs the same header update keyed on ServerID, for a row already linked to the server, and
     * also writes IsTaken and ClientNotificationType. With serverID 0 it reaches every row whose
     * stored ServerID equals 0, not a single refund. As with the ID-keyed version, true only means
     * the statement ran.
     */
    fun updateInDB_ByServerID(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val db = SQLiteDB.getInstance()

            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " \n "
                    + "SET \n"
                    + "Number = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.number) + "', "
                    + "Comment = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.comment) + "', "
                    + "IsCheckPrinted = '" + (if (deliveryRefund.isCheckPrinted) 1 else 0) + "', "
                    + "IsTaken = '" + (if (deliveryRefund.isTaken) 1 else 0) + "', "
                    + "Date = '" + deliveryRefund.date + "', "
                    + "DateFrom = '" + deliveryRefund.dateFrom + "', "
                    + "DateTo = '" + deliveryRefund.dateTo + "', "
                    + "Barcode = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.barcode) + "', "
                    + "TypePay = '" + deliveryRefund.typePay?.value + "', "
                    + "Phone = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.phoneToNotification) + "', "
                    + "Email = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.email) + "', "
                    + "Priority = '" + deliveryRefund.priority + "', "
                    + "Address = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.address) + "', "
                    + "ClientName = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.clientName) + "', "
                    + "FiscalTags = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.fiscalTagsJson) + "', "
                    + "IsDetailsUpdated = '" + (if (deliveryRefund.isDetailsUpdated) 1 else 0) + "', "
                    + "Manager = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.manager) + "', "
                    + "Inn = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.inn) + "', "
                    + "PayStatus_ServerID = '" + (if (deliveryRefund.payStatus != null) deliveryRefund.payStatus?.serverID else "") + "', "
                    + "DocStatus_ServerID = '" + (if (deliveryRefund.docStatus != null) deliveryRefund.docStatus?.serverID else "") + "', "
                    + "User_ServerID = '" + (if (deliveryRefund.user == null) "0" else deliveryRefund.user?.serverID) + "', "
                    + "ClientNotificationType = '" + deliveryRefund.clientNotificationType.value + "', "
                    + "StartedAt = '" + deliveryRefund.startedAt + "'" + " \n")
                    .plus(" WHERE ServerID = ${deliveryRefund.serverID}")

            db.execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_update_delivery_refund),
                "" + ex.message
            )
        }

        return false
    }

    /**
     * Writes only the printed-check flag, as an unquoted 1 or 0, on the row found by local ID.
     * Errors are printed but not shown to the user, and the method then returns false.
     */
    fun updateIsCheckPrinted(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nIsCheckPrinted = " + (if (deliveryRefund.isCheckPrinted) 1 else 0)
                    + " \nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * Writes only isAttemptToPrint, keyed on ServerID rather than ID. trimMargin strips everything
     * up to each leading |, so the SQL text carries no indentation. readFromCursor treats only the
     * stored value 1 as true.
     */
    fun updateIsAttemptToPrint(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("""
                |UPDATE ${SQLiteDB.TABLE_DeliveryRefunds} SET
                |   isAttemptToPrint = ${if (deliveryRefund.isAttemptToPrint) 1 else 0}
                |WHERE ServerID = ${deliveryRefund.serverID}
            """.trimMargin())

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * Attaches the server-assigned ServerID to the row found by local ID. From then on the
     * ServerID-keyed methods, such as updateInDB_ByServerID, setIsFixed and updateStartedAt, can
     * reach the row.
     */
    fun updateServerID(deliveryRefund: DeliveryRefund): Boolean {
        var result = false
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nServerID = " + deliveryRefund.serverID + ""
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return result
    }

    /**
     * The parameter is compared with ID, the local row key, and the row's Delivery_ServerID is
     * returned. -1 means no matching row or an error, while a NULL Delivery_ServerID reads as 0.
     */
    fun getDeliveryIdByDeliveryRefundId(deliveryRefundId: Int): Int {
        var deliveryId = -1
        try {
            var sql =
                " SELECT Delivery_ServerID\n" +
                        "FROM ${SQLiteDB.TABLE_DeliveryRefunds}\n" +
                        "WHERE ID = $deliveryRefundId"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            // If several rows matched, the last one read wins.
            while (cursor.moveToNext()) {
                deliveryId = cursor.getInt(cursor.getColumnIndex("Delivery_ServerID"))
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return deliveryId
    }

    /**
     * Sets or clears the IsDeleted flag by local ID and keeps the row in place; getIsDeleted reads
     * the flag back by ServerID. Removing the row and its children is the job of deleteFromDBbyId
     * or deleteFromDB_ByServerID.
     */
    fun updateIsDeleted(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\n" + " IsDeleted = " + (if (deliveryRefund.isDeleted) 1 else 0)
                    + "\n" + "WHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * Number is handed to execSQL as an argument for the ?, so it goes in as given without
     * quoting, and only the ID is placed in the SQL text.
     */
    fun updateNumber(deliveryRefund: DeliveryRefund): Boolean {
        var result = false
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nNumber = ?"
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(deliveryRefund.number))

            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Loads one full refund by local ID, including refundedSum, which only this query selects: the
     * sum of Price times Qty over the refund's detail rows. Returns null when no row matches or
     * the query fails.
     */
    fun getByRowID(rowId: Int): DeliveryRefund? {
        var obj: DeliveryRefund? = null

        try {
            // The LEFT JOIN to details would give one row per detail line; GROUP BY dr.ID folds
            // them into one row while SUM adds up the line totals. Example: details (100.0, 2) and
            // (50.0, 1) give refundedSum 250.0. With no details, the join yields one row of NULLs
            // and the sum is 0.
            val sql: String = ("SELECT "
                    + "\nIFNULL(dr.ID, 0) as RowID,"
                    + "\nIFNULL(dr.ServerID, '') as ServerID, "
                    + "\nIFNULL(dr.Date, '') as Date, "
                    + "\nIFNULL(dr.DateFrom, '') as DateFrom, "
                    + "\nIFNULL(dr.DateTo, '') as DateTo, "
                    + "\nIFNULL(dr.Number, '') as Number, "
                    + "\nIFNULL(dr.Barcode, '') as Barcode, "
                    + "\nIFNULL(dr.TypePay, 0) as TypePay, "
                    + "\nIFNULL(dr.ClientNotificationType, 0) as ClientNotificationType, "
                    + "\nIFNULL(dr.Comment, '') as Comment, "
                    + "\nIFNULL(dr.Address, '') as Address, "
                    + "\nIFNULL(dr.Priority, 0) as Priority, "
                    + "\nIFNULL(dr.Phone, '') as Phone, "
                    + "\nIFNULL(dr.Email, '') as Email, "
                    + "\nIFNULL(dr.Manager, '') as Manager, "
                    + "\nIFNULL(dr.Inn, '') as Inn, "
                    + "\nIFNULL(dr.FiscalTags, '') as FiscalTags, "
                    + "\nIFNULL(dr.IsDetailsUpdated, 0) as IsDetailsUpdated, "
                    + "\nIFNULL(dr.ClientName, '') as ClientName, "

                    + "\nIFNULL(dr.ReasonCancel, '') as ReasonCancel, "
                    + "\nIFNULL(dr.DateFinish, '') as DateFinish, "
                    + "\nIFNULL(dr.KKMNumber, '') as KKMNumber, "
                    + "\nIFNULL(dr.KKMSessionNumber, 0) as KKMSessionNumber, "
                    + "\nstrftime('%Y-%m-%d %H:%M:%S', IFNULL(dr.ChequeDatePrint, '')) as ChequeDatePrint, "
                    + "\nIFNULL(dr.ChequeNumber, '') as ChequeNumber, "

                    + "\nIFNULL(dr.PayStatus_ServerID, 0) as PayStatus_ServerID, "
                    + "\nIFNULL(ps.Value, '') as PayStatus_Value, "

                    + "\nIFNULL(dr.DocStatus_ServerID, 0) as DocStatus_ServerID, "
                    + "\nIFNULL(os.Value, '') as DocStatus_Value, "

                    + "\nIFNULL(dr.IsUnloaded, 0) as IsUnloaded, "
                    + "\nIFNULL(dr.IsTaken, 0) as IsTaken, "
                    + "\nIFNULL(dr.IsFixed, 0) as IsFixed, "
                    + "\nIFNULL(dr.IsCanceled, 0) as IsCanceled, "
                    + "\nIFNULL(dr.IsDeleted, 0) as IsDeleted, "
                    + "\nIFNULL(dr.IsCheckPrinted, 0) as IsCheckPrinted, "
                    + "\nIFNULL(dr.User_ServerID, 0) as User_ServerID, "
                    + "\nIFNULL(dr.Delivery_ServerID, 0) as Delivery_ServerID, "
                    + "\nIFNULL(dr.FPD, '') as FPD, "
                    + "\nIFNULL(dr.FiscalDocumentNumber, '') as fiscalDocumentNumber, "
                    + "\nIFNULL(dr.isAttemptToPrint, '') as isAttemptToPrint, "

                    + "\nSUM(IFNULL(dd.Price, 0) * IFNULL(dd.Qty, 0)) AS refundedSum, "

                    + "\nIFNULL(dr.StartedAt, 0) AS StartedAt, "
                    + "\nIFNULL(dr.ChequeExternalId, '') AS ChequeExternalId "

                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds + " as dr "
                    + "\nLEFT JOIN " + SQLiteDB.TABLE_PayStatuses + " AS ps ON ps.ServerID = dr.PayStatus_ServerID "
                    + "\nLEFT JOIN " + SQLiteDB.TABLE_DocStatuses + " AS os ON os.ServerID = dr.DocStatus_ServerID "
                    + "\nLEFT JOIN " + SQLiteDB.TABLE_DeliveryRefundDetails + " AS dd ON dd.DeliveryRefund_ID = dr.ID "
                    + "\nWHERE dr.ID = " + rowId + ""
                    + "\nGROUP BY dr.ID")

            // strftime returns NULL for the empty-string fallback, so a refund with no print date
            // gets a null chequeDatePrint, and a stored date comes back reformatted as
            // year-month-day hour:minute:second.
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            // Because the query filters on dr.ID and groups by it, the cursor has at most one row.
            // readFromCursor also loads the linked Delivery when Delivery_ServerID is positive.
            while (cursor.moveToNext()) {
                obj = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_refund_by_id),
                ex.message
            )
        }

        return obj
    }

    /**
     * Loads the full refunds linked to one delivery, with no user or deleted filter. It selects
     * the same columns as getByRowID except refundedSum and has no detail join, so readFromCursor
     * leaves refundedSum at its default. Each row also triggers its own DeliveryLocalRepo lookup
     * of the delivery.
     */
    fun getDeliveryRefundListByDeliveryServerId(serverId: Int): List<DeliveryRefund> {
        val result = java.util.ArrayList<DeliveryRefund>()

        try {
            // isAttemptToPrint and StartedAt fall back to an empty string when NULL; getInt and
            // getLong read that as 0, which gives false and 0 respectively.
            val sql: String = ("SELECT "
            +   "\nIFNULL(dr.ID, 0) as RowID,"
            +   "\nIFNULL(dr.ServerID, '') as ServerID, "
            +   "\nIFNULL(dr.Date, '') as Date, "
            +   "\nIFNULL(dr.DateFrom, '') as DateFrom, "
            +   "\nIFNULL(dr.DateTo, '') as DateTo, "
            +   "\nIFNULL(dr.Number, '') as Number, "
            +   "\nIFNULL(dr.Barcode, '') as Barcode, "
            +   "\nIFNULL(dr.TypePay, 0) as TypePay, "
            +   "\nIFNULL(dr.ClientNotificationType, 0) as ClientNotificationType, "
            +   "\nIFNULL(dr.Comment, '') as Comment, "
            +   "\nIFNULL(dr.Address, '') as Address, "
            +   "\nIFNULL(dr.Priority, 0) as Priority, "
            +   "\nIFNULL(dr.Phone, '') as Phone, "
            +   "\nIFNULL(dr.Email, '') as Email, "
            +   "\nIFNULL(dr.Manager, '') as Manager, "
            +   "\nIFNULL(dr.Inn, '') as Inn, "
            +   "\nIFNULL(dr.FiscalTags, '') as FiscalTags, "
            +   "\nIFNULL(dr.IsDetailsUpdated, 0) as IsDetailsUpdated, "
            +   "\nIFNULL(dr.ClientName, '') as ClientName, "
            +   "\nIFNULL(dr.ReasonCancel, '') as ReasonCancel, "
            +   "\nIFNULL(dr.DateFinish, '') as DateFinish, "
            +   "\nIFNULL(dr.KKMNumber, '') as KKMNumber, "
            +   "\nIFNULL(dr.KKMSessionNumber, 0) as KKMSessionNumber, "
            +   "\nstrftime('%Y-%m-%d %H:%M:%S', IFNULL(dr.ChequeDatePrint, '')) as ChequeDatePrint, "
            +   "\nIFNULL(dr.ChequeNumber, '') as ChequeNumber, "
            +   "\nIFNULL(dr.PayStatus_ServerID, 0) as PayStatus_ServerID, "
            +   "\nIFNULL(ps.Value, '') as PayStatus_Value, "
            +   "\nIFNULL(dr.DocStatus_ServerID, 0) as DocStatus_ServerID, "
            +   "\nIFNULL(os.Value, '') as DocStatus_Value, "
            +   "\nIFNULL(dr.IsUnloaded, 0) as IsUnloaded, "
            +   "\nIFNULL(dr.IsTaken, 0) as IsTaken, "
            +   "\nIFNULL(dr.IsFixed, 0) as IsFixed, "
            +   "\nIFNULL(dr.IsCanceled, 0) as IsCanceled, "
            +   "\nIFNULL(dr.IsDeleted, 0) as IsDeleted, "
            +   "\nIFNULL(dr.IsCheckPrinted, 0) as IsCheckPrinted, "
            +   "\nIFNULL(dr.User_ServerID, 0) as User_ServerID, "
            +   "\nIFNULL(dr.Delivery_ServerID, 0) as Delivery_ServerID, "
            +   "\nIFNULL(dr.FPD, '') as FPD, "
            +   "\nIFNULL(dr.FiscalDocumentNumber, '') as fiscalDocumentNumber, "
            +   "\nIFNULL(dr.isAttemptToPrint, '') as isAttemptToPrint, "
            +   "\nIFNULL(dr.StartedAt, '') as StartedAt, "
            +   "\nIFNULL(dr.ChequeExternalId, '') as ChequeExternalId "
            +   "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds + " as dr "
            +   "\nLEFT JOIN " + SQLiteDB.TABLE_PayStatuses + " AS ps ON ps.ServerID = dr.PayStatus_ServerID "
            +   "\nLEFT JOIN " + SQLiteDB.TABLE_DocStatuses + " AS os ON os.ServerID = dr.DocStatus_ServerID "
            +   "\nWHERE dr.Delivery_ServerID = " + serverId)

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val obj = readFromCursor(cursor)
                // readFromCursor's return type is non-null, so every mapped row is added.
                obj?.let { result.add(it) }
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // The rows read before the failure stay in the returned list.
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_refund_by_id),
                ex.message
            )
        }

        return result
    }

    /**
     * Maps the current cursor row into a new DeliveryRefund without moving the cursor. Every alias
     * read here except refundedSum must be in the query's select list: getColumnIndex gives -1 for
     * a missing alias, the read then throws, and the calling method's catch handles it. Its
     * callers are getByRowID and getDeliveryRefundListByDeliveryServerId.
     */
    private fun readFromCursor(cursor: Cursor): DeliveryRefund {
        val obj: DeliveryRefund = DeliveryRefund()

        obj.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
        obj.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))

        obj.date = cursor.getString(cursor.getColumnIndex("Date"))
        // DateFrom and DateTo pass through Utils.stringDateToTimeFormat, while Date is kept as
        // stored.
        obj.dateFrom = Utils.stringDateToTimeFormat(cursor.getString(cursor.getColumnIndex("DateFrom")))
        obj.dateTo = Utils.stringDateToTimeFormat(cursor.getString(cursor.getColumnIndex("DateTo")))

        obj.number = cursor.getString(cursor.getColumnIndex("Number"))
        obj.barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
        // The stored integer is used as an index into values(), that is, as the enum ordinal,
        // which is the form updateTypePay writes. Example: a stored 1 selects the second TypePay
        // constant. A number outside the array throws and ends the whole read, and NULL becomes 0
        // through IFNULL and so selects the first constant.
        obj.typePay = DMEnums.TypePay.values()[cursor.getInt(cursor.getColumnIndex("TypePay"))]
        // ClientNotificationType is decoded the same way, by position in values().
        obj.clientNotificationType = DMEnums.ClientNotificationType.values()[cursor.getInt(cursor.getColumnIndex("ClientNotificationType"))]
        obj.comment = cursor.getString(cursor.getColumnIndex("Comment"))

        obj.phoneToNotification = cursor.getString(cursor.getColumnIndex("Phone"))
        obj.email = cursor.getString(cursor.getColumnIndex("Email"))
        obj.address = cursor.getString(cursor.getColumnIndex("Address"))
        obj.priority = cursor.getInt(cursor.getColumnIndex("Priority"))
        obj.clientName = cursor.getString(cursor.getColumnIndex("ClientName"))
        obj.manager = cursor.getString(cursor.getColumnIndex("Manager"))
        obj.inn = cursor.getString(cursor.getColumnIndex("Inn"))

        obj.reasonCancel = cursor.getString(cursor.getColumnIndex("ReasonCancel"))

        // payStatus and docStatus are always fresh objects filled from the joined status tables.
        // Without a matching status row, value reads as an empty string and serverID keeps the
        // stored ID, or 0 when the column is NULL.
        obj.payStatus = PayStatus()
        obj.payStatus!!.serverID = cursor.getInt(cursor.getColumnIndex("PayStatus_ServerID"))
        obj.payStatus!!.value = cursor.getString(cursor.getColumnIndex("PayStatus_Value"))

        obj.docStatus = DocStatus()
        obj.docStatus!!.serverID = cursor.getInt(cursor.getColumnIndex("DocStatus_ServerID"))
        obj.docStatus!!.value = cursor.getString(cursor.getColumnIndex("DocStatus_Value"))

        // user is set to Core.currentUser whatever User_ServerID the row holds; that column is
        // selected but not read here.
        obj.user = Core.currentUser

        obj.dateFinish = cursor.getString(cursor.getColumnIndex("DateFinish"))
        obj.KKMNumber = cursor.getString(cursor.getColumnIndex("KKMNumber"))
        obj.KKMSessionNumber = cursor.getInt(cursor.getColumnIndex("KKMSessionNumber"))
        // ChequeNumber falls back to an empty string, which getInt reads as 0.
        obj.chequeNumber = cursor.getInt(cursor.getColumnIndex("ChequeNumber"))
        obj.chequeDatePrint = cursor.getString(cursor.getColumnIndex("ChequeDatePrint"))

        // Flags count as true when positive, the same test getForCurrentUser uses.
        obj.isDetailsUpdated = cursor.getInt(cursor.getColumnIndex("IsDetailsUpdated")) > 0
        obj.isCanceled = cursor.getInt(cursor.getColumnIndex("IsCanceled")) > 0
        obj.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
        obj.isTaken = cursor.getInt(cursor.getColumnIndex("IsTaken")) > 0
        obj.isDeleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0
        obj.isFixed = cursor.getInt(cursor.getColumnIndex("IsFixed")) > 0
        obj.isCheckPrinted = cursor.getInt(cursor.getColumnIndex("IsCheckPrinted")) > 0

        obj.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))

        obj.FPD = cursor.getString(cursor.getColumnIndex("FPD"))

        obj.fiscalDocumentNumber = cursor.getString(cursor.getColumnIndex("fiscalDocumentNumber"))

        obj.deliveryServerID = cursor.getInt(cursor.getColumnIndex("Delivery_ServerID"))
        // The Delivery is loaded only for a positive link, so a row without a delivery keeps the
        // object's default delivery and costs no extra query.
        if (obj.deliveryServerID > 0) {
            obj.delivery = DeliveryLocalRepo().getByServerID(obj.deliveryServerID)
        }

        // Only exactly 1 counts as true here, unlike the > 0 test used for the other flags.
        obj.isAttemptToPrint = cursor.getInt(cursor.getColumnIndex("isAttemptToPrint")) == 1

        // refundedSum is optional: getColumnIndex returns -1 when the query did not select it, and
        // the field then keeps its default. Only getByRowID selects it.
        if (cursor.getColumnIndex("refundedSum") > -1) {
            obj.refundedSum = cursor.getDouble(cursor.getColumnIndex("refundedSum"))
        }

        // StartedAt reads as 0 when NULL, through either a 0 or an empty-string fallback depending
        // on the query.
        obj.startedAt = cursor.getLong(cursor.getColumnIndex("StartedAt"))

        obj.chequeExternalId = cursor.getString(cursor.getColumnIndex("ChequeExternalId"))

        return obj
    }

    /**
     * Loads a full refund by ServerID, mapping the columns inline instead of through
     * readFromCursor. Unlike readFromCursor, it keeps DateFrom and DateTo as stored, reads neither
     * isAttemptToPrint nor refundedSum, and calls DeliveryLocalRepo().getByServerID even when
     * Delivery_ServerID is 0. Returns the last matching row, or null when none matches or the
     * query fails.
     */
    fun getByServerID(mID: Int): DeliveryRefund? {
        var obj: DeliveryRefund? = null

        try {
            val sql: String = ("SELECT "
                    + "\nIFNULL(dr.ID, 0) as RowID,"
                    + "\nIFNULL(dr.ServerID, '') as ServerID, "
                    + "\nIFNULL(dr.Date, '') as Date, "
                    + "\nIFNULL(dr.DateFrom, '') as DateFrom, "
                    + "\nIFNULL(dr.DateTo, '') as DateTo, "
                    + "\nIFNULL(dr.Number, '') as Number, "
                    + "\nIFNULL(dr.Barcode, '') as Barcode, "
                    + "\nIFNULL(dr.TypePay, 0) as TypePay, "
                    + "\nIFNULL(dr.ClientNotificationType, 0) as ClientNotificationType, "
                    + "\nIFNULL(dr.Comment, '') as Comment, "
                    + "\nIFNULL(dr.Address, '') as Address, "
                    + "\nIFNULL(dr.Priority, 0) as Priority, "
                    + "\nIFNULL(dr.Phone, '') as Phone, "
                    + "\nIFNULL(dr.Email, '') as Email, "
                    + "\nIFNULL(dr.Manager, '') as Manager, "
                    + "\nIFNULL(dr.Inn, '') as Inn, "
                    + "\nIFNULL(dr.FiscalTags, '') as FiscalTags, "
                    + "\nIFNULL(dr.IsDetailsUpdated, 0) as IsDetailsUpdated, "
                    + "\nIFNULL(dr.ClientName, '') as ClientName, "
                    + "\nIFNULL(dr.ReasonCancel, '') as ReasonCancel, "
                    + "\nIFNULL(dr.DateFinish, '') as DateFinish, "
                    + "\nIFNULL(dr.KKMNumber, '') as KKMNumber, "
                    + "\nIFNULL(dr.KKMSessionNumber, 0) as KKMSessionNumber, "
                    + "\nstrftime('%Y-%m-%d %H:%M:%S', IFNULL(dr.ChequeDatePrint, '')) as ChequeDatePrint, "
                    + "\nIFNULL(dr.ChequeNumber, '') as ChequeNumber, "
                    + "\nIFNULL(dr.PayStatus_ServerID, 0) as PayStatus_ServerID, "
                    + "\nIFNULL(ps.Value, '') as PayStatus_Value, "
                    + "\nIFNULL(dr.DocStatus_ServerID, 0) as DocStatus_ServerID, "
                    + "\nIFNULL(os.Value, '') as DocStatus_Value, "
                    + "\nIFNULL(dr.IsUnloaded, 0) as IsUnloaded, "
                    + "\nIFNULL(dr.IsTaken, 0) as IsTaken, "
                    + "\nIFNULL(dr.IsFixed, 0) as IsFixed, "
                    + "\nIFNULL(dr.IsCanceled, 0) as IsCanceled, "
                    + "\nIFNULL(dr.IsDeleted, 0) as IsDeleted, "
                    + "\nIFNULL(dr.IsCheckPrinted, 0) as IsCheckPrinted, "
                    + "\nIFNULL(dr.User_ServerID, 0) as User_ServerID, "
                    + "\nIFNULL(dr.Delivery_ServerID, 0) as Delivery_ServerID, "
                    + "\nIFNULL(dr.FPD, '') as FPD, "
                    + "\nIFNULL(dr.FiscalDocumentNumber, '') as fiscalDocumentNumber, "

                    + "\nIFNULL(dr.StartedAt, '') as StartedAt, "
                    + "\nIFNULL(dr.ChequeExternalId, '') as ChequeExternalId "

                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds + " as dr "
                    + "\nLEFT JOIN " + SQLiteDB.TABLE_PayStatuses + " AS ps ON ps.ServerID = dr.PayStatus_ServerID "
                    + "\nLEFT JOIN " + SQLiteDB.TABLE_DocStatuses + " AS os ON os.ServerID = dr.DocStatus_ServerID "
                    + "\nWHERE dr.ServerID = " + mID + "")

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                // A new object is created for each row, so if several rows share a ServerID only
                // the last one survives.
                obj = DeliveryRefund()
                //Header
                obj.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
                obj.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))

                obj.date = cursor.getString(cursor.getColumnIndex("Date"))
                obj.dateFrom = cursor.getString(cursor.getColumnIndex("DateFrom"))
                obj.dateTo = cursor.getString(cursor.getColumnIndex("DateTo"))

                obj.number = cursor.getString(cursor.getColumnIndex("Number"))
                obj.barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                // Enum fields are decoded by their position in values(), the same as in
                // readFromCursor.
                obj.typePay = DMEnums.TypePay.values()[cursor.getInt(cursor.getColumnIndex("TypePay"))]
                obj.clientNotificationType = DMEnums.ClientNotificationType.values()[cursor.getInt(cursor.getColumnIndex("ClientNotificationType"))]
                obj.comment = cursor.getString(cursor.getColumnIndex("Comment"))

                obj.phoneToNotification = cursor.getString(cursor.getColumnIndex("Phone"))
                obj.email = cursor.getString(cursor.getColumnIndex("Email"))
                obj.address = cursor.getString(cursor.getColumnIndex("Address"))
                obj.priority = cursor.getInt(cursor.getColumnIndex("Priority"))
                obj.clientName = cursor.getString(cursor.getColumnIndex("ClientName"))
                obj.manager = cursor.getString(cursor.getColumnIndex("Manager"))
                obj.inn = cursor.getString(cursor.getColumnIndex("Inn"))

                obj.reasonCancel = cursor.getString(cursor.getColumnIndex("ReasonCancel"))

                obj.payStatus = PayStatus()
                obj.payStatus!!.serverID = cursor.getInt(cursor.getColumnIndex("PayStatus_ServerID"))
                obj.payStatus!!.value = cursor.getString(cursor.getColumnIndex("PayStatus_Value"))

                obj.docStatus = DocStatus()
                obj.docStatus!!.serverID = cursor.getInt(cursor.getColumnIndex("DocStatus_ServerID"))
                obj.docStatus!!.value = cursor.getString(cursor.getColumnIndex("DocStatus_Value"))

                obj.user = Core.currentUser

                obj.dateFinish = cursor.getString(cursor.getColumnIndex("DateFinish"))
                obj.KKMNumber = cursor.getString(cursor.getColumnIndex("KKMNumber"))
                obj.KKMSessionNumber = cursor.getInt(cursor.getColumnIndex("KKMSessionNumber"))
                obj.chequeNumber = cursor.getInt(cursor.getColumnIndex("ChequeNumber"))
                obj.chequeDatePrint = cursor.getString(cursor.getColumnIndex("ChequeDatePrint"))

                obj.isDetailsUpdated = cursor.getInt(cursor.getColumnIndex("IsDetailsUpdated")) > 0
                obj.isCanceled = cursor.getInt(cursor.getColumnIndex("IsCanceled")) > 0
                obj.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
                obj.isTaken = cursor.getInt(cursor.getColumnIndex("IsTaken")) > 0
                obj.isDeleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0
                obj.isFixed = cursor.getInt(cursor.getColumnIndex("IsFixed")) > 0
                obj.isCheckPrinted = cursor.getInt(cursor.getColumnIndex("IsCheckPrinted")) > 0

                obj.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))

                obj.FPD = cursor.getString(cursor.getColumnIndex("FPD"))

                obj.fiscalDocumentNumber = cursor.getString(cursor.getColumnIndex("fiscalDocumentNumber"))

                obj.deliveryServerID = cursor.getInt(cursor.getColumnIndex("Delivery_ServerID"))

                obj.startedAt = cursor.getLong(cursor.getColumnIndex("StartedAt"))

                obj.chequeExternalId = cursor.getString(cursor.getColumnIndex("ChequeExternalId"))

                obj.delivery = DeliveryLocalRepo().getByServerID(obj.deliveryServerID)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_refund_by_id),
                ex.message
            )
        }

        return obj
    }

    /**
     * Deletes the payment rows of this refund, found by its local ID, that are flagged IsPrepayed
     * = 1; rows with a NULL or 0 flag stay. Errors are only printed, and the caller is not told
     * whether any rows were removed.
     */
    fun removePrepayedPayments(deliveryRefund: DeliveryRefund) {
        try {
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_DeliveryRefundPayments
                        + "\nWHERE DeliveryRefund_ID = ${deliveryRefund.innerID} AND IFNULL(IsPrepayed, 0) = 1"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removes a refund by local ID: first its detail rows, then its payment rows, then the refund
     * row. The barcode rows of its details are not touched here, unlike
     * deleteRefundByRowIdWithDependencies. The statements are issued one by one in this method, so
     * if a later one throws, the earlier deletions remain and the method returns false.
     */
    fun deleteFromDBbyId(innerId: Int): Boolean {
        var result = false

        try {
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_DeliveryRefundDetails + " WHERE DeliveryRefund_ID = " + innerId
            )
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_DeliveryRefundPayments + " WHERE DeliveryRefund_ID = " + innerId
            )

            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_DeliveryRefunds + " WHERE ID = " + innerId
            )

            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return result
    }

    //Удаляем записи из всех таблиц для рефауна, не помечаем на удаление и не трогаем ServerID в ней
    fun deleteFromDB_ByServerID(serverID: Int): Boolean {
        var result = false

        try {
            // The child deletes find the local ID through a subquery on the refunds table, so they
            // must run while the refund row still exists. Deleting the refund first would make the
            // subqueries return nothing and leave the child rows behind.
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_DeliveryRefundDetails + " WHERE DeliveryRefund_ID = (SELECT ID FROM " + SQLiteDB.TABLE_DeliveryRefunds + " WHERE ServerID = " + serverID + ")"
            )
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_DeliveryRefundPayments + " WHERE DeliveryRefund_ID = (SELECT ID FROM " + SQLiteDB.TABLE_DeliveryRefunds + " WHERE ServerID = " + serverID + ")"
            )

            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_DeliveryRefunds + " WHERE ServerID = " + serverID
            )

            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return result
    }

    /**
     * Sets refundedSum on the object, not in the database, to the sum of Value over the refund's
     * payment rows, keyed by local ID. getByRowID fills the same field from detail Price times Qty
     * instead. Example: payments of 300.0 and 200.0 give 500.0.
     */
    fun calculateRefundSum(deliveryRefund: DeliveryRefund) {
        try {
            val sql: String = ("SELECT SUM(IFNULL(Value, 0)) AS RefundSum"
                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefundPayments
                    + "\nWHERE DeliveryRefund_ID = " + deliveryRefund.innerID + "")

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            var sum = 0.0

            // SUM over no rows gives NULL, which getDouble reads as 0.0, so a refund without
            // payments gets 0.0 rather than an error.
            while (cursor.moveToNext()) {
                sum = cursor.getDouble(cursor.getColumnIndex("RefundSum"))
            }
            cursor.close()
            deliveryRefund.refundedSum = sum
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_calculate_sum_of_refund),
                ex.message
            )
            // A failed query also sets 0.0, so refundedSum is set after every call.
            deliveryRefund.refundedSum = 0.0
        }
    }

    /**
     * Writes IsFixed by ServerID and returns whether the statement ran. setAllTakenFixed sets the
     * same flag in bulk, and finish clears it.
     */
    fun setIsFixed(deliveryRefund: DeliveryRefund): Boolean {
        var result = false
        try {
            val sql: String = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nIsFixed = " + (if (deliveryRefund.isFixed) 1 else 0)
                    + "\nWHERE ServerID = " + deliveryRefund.serverID)

            SQLiteDB.getInstance().execSQL(sql)

            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_delivery_fixed),
                ex.message
            )
        }
        return result
    }

    @Throws(Exception::class)
    fun updateIsDetailsUpdated(deliveryRefund: DeliveryRefund): Boolean {
        val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds
                + " \nSET IsDetailsUpdated = " + (if (deliveryRefund.isDetailsUpdated) 1 else 0)
                + " \nWHERE ID = " + deliveryRefund.innerID)

        SQLiteDB.getInstance().execSQL(sql)

        return true
    }

    /**
     * Writes the enum's value property, unquoted, on the row found by local ID; insertInDB and
     * updateInDB_ByServerID write the same property to this column.
     */
    fun updateClientNotificationType(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nClientNotificationType = " + deliveryRefund.clientNotificationType.value
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), ex.message)
        }

        return false
    }

    /**
     * The comment text is placed in the SQL after Utils.getCorrectSQLInsertValue, unlike Number,
     * Email and Address, which are passed as arguments.
     */
    fun updateComment(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET \n"
                    + "Comment = '" + Utils.getCorrectSQLInsertValue(deliveryRefund.comment) + "'"
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), ex.message)
        }

        return false
    }

    /**
     * Stores the enum ordinal, the form that readFromCursor and getByServerID turn back into a
     * TypePay by indexing values(). Example: the third constant is stored as 2. A null typePay
     * puts the word null into the SQL, which stores NULL, and that reads back as 0.
     */
    fun updateTypePay(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nTypePay = " + deliveryRefund.typePay?.ordinal
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), ex.message)
        }

        return false
    }


    /**
     * Writes only the email, on the row found by local ID. A failure shows the shared
     * refund-update error and returns false.
     */
    fun updateEmail(deliveryRefund: DeliveryRefund): Boolean {
        try {
            // The e-mail is passed as a bound argument
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nEmail = ?"
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(deliveryRefund.email))

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), ex.message)
        }

        return false
    }

    /**
     * Writes only the address, on the row found by local ID. A failure shows the shared
     * refund-update error and returns false.
     */
    fun updateAddress(deliveryRefund: DeliveryRefund): Boolean {
        try {
            // The address is passed as a bound argument
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nAddress = ?"
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(deliveryRefund.address))

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), ex.message)
        }

        return false
    }

    /**
     * Writes the cancel flag and the reason together, keyed by local ID. When isCanceled is false
     * the reason is set to an empty string whatever reasonCancel holds, so clearing the cancel
     * flag also wipes the stored reason.
     */
    fun setDeliveryRefundIsCanceled(deliveryRefund: DeliveryRefund): Boolean {
        var result = false

        try {
            // The cancel reason is passed as a bound argument
            val sql: String = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nIsCanceled = " + (if (deliveryRefund.isCanceled) 1 else 0)
                    + ", \nReasonCancel = ?"
                    + " \nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(
                sql,
                arrayOf<Any?>(if (deliveryRefund.isCanceled) deliveryRefund.reasonCancel else "")
            )

            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_doc_change), ex.message)
        }

        return result
    }

    /**
     * Marks the refund unloaded, clears IsFixed and stores dateFinish, by local ID.
     * setAllTakenFixed only touches rows with IsUnloaded = 0, so a finished row is no longer fixed
     * in bulk, and getDataForReport then picks it up as taken, unfixed and unloaded.
     */
    fun finish(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds
                    + " SET "
                    + "\n   IsUnloaded = 1, "
                    + "\n   IsFixed = 0, "
                    + "\n   DateFinish = '" + deliveryRefund.dateFinish + "' "
                    + "\nWHERE ID = ${deliveryRefund.innerID}")

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_finish_refund), ex.message)
        }

        return false
    }

    /**
     * Stores KKMNumber, KKMSessionNumber, chequeNumber and chequeDatePrint by local ID. KKMNumber
     * and chequeDatePrint fill the two ? markers, while the session and cheque numbers are written
     * as quoted literals. Errors are only printed.
     */
    fun updateChequeData(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds
                    + " SET "
                    + "\n   KKMNumber = ?, "
                    + "\n   KKMSessionNumber = '" + deliveryRefund.KKMSessionNumber + "', "
                    + "\n   ChequeNumber = '" + deliveryRefund.chequeNumber + "', "
                    + "\n   ChequeDatePrint = ? "
                    + "\nWHERE ID = ${deliveryRefund.innerID}")

            SQLiteDB.getInstance().execSQL(
                sql,
                arrayOf<Any?>(deliveryRefund.KKMNumber, deliveryRefund.chequeDatePrint)
            )

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * Reads every payment row for the refund's local ID into new DeliveryRefundPayment objects.
     * docID is filled from the refund's innerID instead of the row, and typePay stays a raw
     * integer. NULL values read as 0, and on error the list holds the rows read so far.
     */
    fun getRefundPayments(deliveryRefund: DeliveryRefund): ArrayList<DeliveryRefundPayment> {
        val result = ArrayList<DeliveryRefundPayment>()

        try {
            val sql: String = ("SELECT IFNULL(Value, 0) AS Value,"
                    + "\n       IFNULL(ID, 0) AS ID,"
                    + "\n       IFNULL(TypePay, 0) AS TypePay"
                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefundPayments
                    + "\nWHERE DeliveryRefund_ID = " + deliveryRefund.innerID + "")

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val payment = DeliveryRefundPayment()

                payment.innerId = cursor.getInt(cursor.getColumnIndex("ID"))
                payment.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                payment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                payment.docID = deliveryRefund.innerID

                result.add(payment)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_payments_of_refund),
                ex.message
            )
        }

        return result
    }

    /**
     * Maps a ServerID to its local ID. Returns -1 when no row matches or the query fails, and if
     * several rows share the ServerID the last one read wins.
     */
    fun getInnerIDByServerID(serverID: Int): Int {
        var docID = -1
        try {
            val sql =
                " SELECT ID\n" +
                        "FROM ${SQLiteDB.TABLE_DeliveryRefunds}\n" +
                        "WHERE ServerID = $serverID"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                docID = cursor.getInt(cursor.getColumnIndex("ID"))
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return docID
    }

    /**
     * Returns a single local ID for a delivery: when several refunds are linked to it, the last
     * row the cursor yields wins. getDeliveryRefundRowIds returns all of them instead. -1 means no
     * refund or an error.
     */
    fun getRowIdByDeliveryServerId(deliveryServerId: Int): Int {
        var docID = -1
        try {
            val sql =
                """
                |SELECT ID
                |FROM ${SQLiteDB.TABLE_DeliveryRefunds}
                |WHERE Delivery_ServerID = $deliveryServerId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(sql, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    docID = cursor.getInt(cursor.getColumnIndex("ID"))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return docID
    }



    /**
     * Lists the local IDs of the delivery's refunds whose check is not printed. IsCheckPrinted is
     * compared without IFNULL, so rows holding NULL there are left out, because NULL = 0 is not
     * true in SQL. On an error this method returns an empty list, not the partial one most readers
     * here return.
     */
    fun getInnerIDsByDeliveryServerID(deliveryServerID: Int): List<Int> {
        val result: ArrayList<Int> = ArrayList()

        try {
            val sql = (" SELECT ID"
                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds
                    + "\nWHERE Delivery_ServerID = " + deliveryServerID + " AND IsCheckPrinted = 0")

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                result.add(cursor.getInt(cursor.getColumnIndex("ID")))
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return emptyList()
        }
        return result
    }

    /**
     * Marks the refund taken and assigns it to the current user, keyed by ServerID. With no
     * current user the SQL reads User_ServerID = null, which stores NULL in that column.
     */
    fun setDeliveryRefundIsTaken(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nIsTaken = 1, \n User_ServerID = " + Core.currentUser?.serverID
                    + "\nWHERE ServerID = " + deliveryRefund.serverID)
            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_refund_taken), ex.message)
        }
        return false
    }

    /**
     * Writes the pay status ServerID as a quoted value on the row found by local ID, and shows the
     * refund-update error on failure.
     */
    fun updatePayStatus(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nPayStatus_ServerID = '" + deliveryRefund.payStatus?.serverID + "'"
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), ex.message)
        }

        return false
    }

    /**
     * Writes the doc status ServerID as a quoted value on the row found by local ID, and shows the
     * refund-update error on failure.
     */
    fun updateDocStatus(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\nDocStatus_ServerID = '" + deliveryRefund.docStatus?.serverID + "'"
                    + "\nWHERE ID = " + deliveryRefund.innerID)

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), ex.message)
        }

        return false
    }

    /**
     * Returns the server IDs of the current user's refunds that are taken, not fixed and unloaded,
     * plus every canceled refund of that user. AND binds tighter than OR, so the canceled branch
     * ignores the other flags and carries its own user check. NULL ServerIDs read as 0.
     */
    fun getDataForReport(): java.util.ArrayList<Int> {
        val result = java.util.ArrayList<Int>()

        try {
            val sql: String =
                ("SELECT IFNULL(ServerID, 0) as ServerID "
                    + "\nFROM " + SQLiteDB.TABLE_DeliveryRefunds
                    + " \nWHERE IFNULL(IsTaken, 0) = 1 "
                    + "\n       AND IFNULL(IsFixed, 0) = 0 "
                    + "       AND User_ServerID = " + Core.currentUser?.serverID
                    + "       AND IFNULL(IsUnloaded, 0) = 1 "
                    + "OR (IFNULL(IsCanceled, 0) = 1 AND User_ServerID = ?)")

            // The single ? belongs to the canceled branch and gets the current user's server ID as
            // text; the first user check is already written into the SQL.
            val cursor = SQLiteDB.getInstance().rawQuery(sql, arrayOf("${Core.currentUser?.serverID}"))

            while (cursor.moveToNext()) {
                result.add(cursor.getInt(cursor.getColumnIndex("ServerID")))
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return result
    }

    /**
     * Sets IsFixed on every row that is taken and not yet unloaded, for all users, because the
     * query has no User_ServerID condition; NULL flags count as 0. finish later clears IsFixed and
     * sets IsUnloaded on a row.
     */
    fun setAllTakenFixed(): Boolean {
        try {
            val sql =
                ("UPDATE " + SQLiteDB.TABLE_DeliveryRefunds + " SET"
                    + "\n   IsFixed = 1"
                    + "\nWHERE IFNULL(IsTaken, 0) = 1 "
                    + "\n   AND IFNULL(IsUnloaded, 0) = 0 ")

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_fixed), ex.message)
        }
        return false
    }

    /**
     * Writes startedAt as an unquoted number, keyed by ServerID. getStartedDeliveryRefundServerIds
     * treats any non-zero value as started, so writing 0 takes the refund out of that list.
     */
    fun updateStartedAt(deliveryRefund: DeliveryRefund): Boolean {
        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_DeliveryRefunds} SET
                |   StartedAt = ${deliveryRefund.startedAt}
                |WHERE ServerID = ${deliveryRefund.serverID}
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()

        }
        return false
    }

    /**
     * Reads StartedAt by local ID. Returns 0 when no row matches, when the column is NULL (getLong
     * reads NULL as 0), or when the query fails, in which case the error is also shown.
     */
    fun getDeliveryRefundStartedAt(rowId: Int): Long {
        var startedAt: Long = 0
        try {
            val sql = """
                |SELECT StartedAt AS StartedAt
                |FROM ${SQLiteDB.TABLE_DeliveryRefunds}
                |WHERE ID = '$rowId'
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(sql, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    startedAt = cursor.getLong(cursor.getColumnIndex("StartedAt"))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }
        return startedAt
    }

    /**
     * Lists the ServerIDs of every refund, for all users, whose StartedAt is non-zero, with NULL
     * counting as 0. A row with a NULL ServerID comes back as 0.
     */
    fun getStartedDeliveryRefundServerIds(): MutableList<Int> {
        val result: MutableList<Int> = ArrayList()
        try {
            val sql = """
                |SELECT IFNULL(ServerID, '') AS ServerID
                |FROM ${SQLiteDB.TABLE_DeliveryRefunds}
                |WHERE IFNULL(StartedAt, 0) <> 0
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(sql, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    result.add(cursor.getInt(cursor.getColumnIndex("ServerID")))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }
        return result
    }

    /**
     * Collects all of the delivery's refund row IDs first and then deletes each one with its
     * dependent rows, so the loop does not depend on rows it is removing. A failure on one refund
     * is caught inside the helper, so the rest are still attempted, and nothing is reported back.
     */
    fun deleteDeliveryRefundByDeliveryServerId(deliveryServerId: Int) {
        val rowIds = getDeliveryRefundRowIds(deliveryServerId)
        for (rowId in rowIds) {
            deleteRefundByRowIdWithDependencies(rowId)
        }
    }

    /**
     * Удаляет записи возврата из таблиц:
     * - DeliveryRefundDetailsBarcodes
     * - DeliveryRefundDetails
     * - DeliveryRefundPayments
     * Так же удаляет запись из таблицы DeliveryRefunds
     * **/
    private fun deleteRefundByRowIdWithDependencies(rowId: Int): Boolean {
        // Any exception from a child repository stops the sequence and returns false, leaving the
        // earlier deletions in place.
        return try {
            // The barcode rows are found through the detail row IDs, so they must go before the
            // details. Details and payments are cleared before the refund row itself.
            deliveryRefundDetailsBarcodeLocalRepo.deleteByDeliveryRefundDetails(
                deliveryRefundDetailLocalRepo.getDeliveryRefundDetailsRowIds(rowId)
            )
            deliveryRefundDetailLocalRepo.deleteAllByDeliveryRefundRowId(rowId)
            deliveryRefundPaymentLocalRepo.deleteByDeliveryRefundRowId(rowId)
            deleteRefundByRowId(rowId)
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }


    /**
     * Удаляет запись из таблицы DeliveryRefunds
     * **/
    private fun deleteRefundByRowId(rowId: Int): Boolean {
        // Deletes only the refund row; the caller clears the child rows first.
        return try {
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryRefunds} WHERE ID = $rowId")
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }

    /**
     * Returns every refund row ID linked to the delivery. IFNULL turns a NULL ID into 0 and the >
     * 0 test drops it, so only positive IDs come back. After an error the list holds the IDs read
     * so far.
     */
    private fun getDeliveryRefundRowIds(deliveryServerId: Int): MutableList<Int> {
        val result: MutableList<Int> = ArrayList()
        try {
            val sql = """
                |SELECT IFNULL(ID, 0) AS RowID 
                |FROM ${SQLiteDB.TABLE_DeliveryRefunds} 
                |WHERE Delivery_ServerID = $deliveryServerId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(sql, null)?.use { cursorRefunds ->
                while (cursorRefunds.moveToNext()) {
                    val refundRowId = cursorRefunds.getInt(cursorRefunds.getColumnIndex("RowID"))
                    if (refundRowId > 0) {
                        result.add(refundRowId)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }
}
