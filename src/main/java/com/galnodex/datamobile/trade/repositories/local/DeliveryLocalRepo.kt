/*
 * Stores delivery documents in the local SQLite deliveries table and reads them back as Delivery
 * objects. Reads join the pay-status and doc-status tables and are mapped by readFromCursor. Most
 * reads and every single-delivery update key on ServerID; a few lookups use the local row ID or
 * the barcode instead. Whole-row writes go through insertInDB and updateInDB, and the other
 * setters each touch one column or flag. Payment totals come from the delivery payments and
 * delivery details tables and are stored on the passed Delivery instead of being returned.
 * Deleting a delivery cascades through four sibling repositories in a fixed order. Most methods
 * catch their own exceptions, print them, often show an error dialog, and signal failure with
 * false, -1, null or an empty result.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.extensions.appendTo
import com.galnodex.datamobile.trade.common.extensions.appendToIf
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus

import java.math.BigDecimal

/**
 * Holds no state apart from the four sibling repositories below; every query and statement runs on
 * SQLiteDB.getInstance().
 */
class DeliveryLocalRepo {
    /**
     * These sibling repositories are used only by the cascade delete; the payment reads in this
     * class query the payments table directly.
     */
    private val deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
    private val deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private val deliveryPaymentLocalRepo = DeliveryPaymentLocalRepo()
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()

    /**
     * Finds the server ID of a delivery with this barcode that has not been unloaded, so a
     * delivery already passed to finish is no longer found. The barcode is bound as a parameter.
     * Returns -1 when nothing matches or the query fails; if several rows match, the loop keeps
     * the last one read.
     */
    fun getServerIDByBarcode(barcode: String): Int {
        var result = -1

        try {

            val query = """
                SELECT IFNULL(ServerID, '') as ServerID 
                FROM ${SQLiteDB.TABLE_Deliveries} 
                WHERE Barcode = ? 
                    AND IFNULL(IsUnloaded, 0) = 0 """.trimIndent()

            SQLiteDB.getInstance().rawQuery(query, arrayOf(barcode)).use { cursor ->
                while (cursor!!.moveToNext())
                    result = cursor.getInt(cursor.getColumnIndex("ServerID"))

            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_by_barcode), exc.message)
        }

        return result
    }

    /**
     * Same lookup keyed by the local row ID (the ID column, which readFromCursor puts into
     * innerID), with no IsUnloaded filter; returns -1 when no row matches or on error.
     */
    fun getServerIDByInnerID(innerId: Int): Int {
        var result = -1

        try {

            val query = """
                SELECT 
                IFNULL(ServerID, '') as ServerID 
                FROM ${SQLiteDB.TABLE_Deliveries} 
                WHERE ID = '$innerId'""".trimIndent()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor!!.moveToNext())
                    result = cursor.getInt(cursor.getColumnIndex("ServerID"))

            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_by_barcode), exc.message)
        }

        return result
    }

    /**
     * Loads one full delivery by server ID, including the status texts from the LEFT JOINs, which
     * give empty Value strings when a status row is missing. Returns null when no row matches or
     * the query fails, and also when readFromCursor cannot map the row.
     */
    fun getByServerID(serverID: Int): Delivery? {
        var result: Delivery? = null

        try {
            // Each alias must match the name readFromCursor reads, including the lower-case
            // fiscalDocumentNumber and isAttemptToPrint. The IFNULL defaults keep NULLs away from
            // the getters, and IsPrintCheque defaults to 1, so a row with no value reads as
            // printing a cheque.
            val query = """
            SELECT 
               IFNULL(d.ID, 0) as RowID,
               IFNULL(d.ServerID, '') as ServerID, 
               IFNULL(d.Date, '') as Date, 
               IFNULL(d.DateFrom, '') as DateFrom, 
               IFNULL(d.DateTo, '') as DateTo, 
               IFNULL(d.Number, '') as Number, 
               IFNULL(d.Barcode, '') as Barcode, 
               IFNULL(d.TypePay, 0) as TypePay, 
               IFNULL(d.ClientNotificationType, 0) as ClientNotificationType, 
               IFNULL(d.Inn, '') as Inn, 
               IFNULL(d.Comment, '') as Comment, 
               IFNULL(d.Address, '') as Address, 
               IFNULL(d.DateFinish, '') as DateFinish, 
               IFNULL(d.KKMNumber, '') as KKMNumber, 
               IFNULL(d.KKMSessionNumber, 0) as KKMSessionNumber, 
               strftime('%Y-%m-%d %H:%M:%S', IFNULL(d.ChequeDatePrint, '')) as ChequeDatePrint, 
               IFNULL(d.ChequeNumber, '') as ChequeNumber, 
               IFNULL(d.Priority, 0) as Priority, 
               IFNULL(d.Phone, '') as Phone, 
               IFNULL(d.Email, '') as Email, 
               IFNULL(d.FiscalTags, '') as FiscalTags, 
               IFNULL(d.ReasonCancel, '') as ReasonCancel, 
               IFNULL(d.ClientName, '') as ClientName, 
               IFNULL(d.Manager, '') as Manager, 
               IFNULL(d.PayStatus_ServerID, 0) as PayStatus_ServerID, 
               IFNULL(ps.Value, '') as PayStatus_Value, 
               IFNULL(d.DocStatus_ServerID, 0) as DocStatus_ServerID, 
               IFNULL(os.Value, '') as DocStatus_Value, 
               IFNULL(d.IsUnloaded, 0) as IsUnloaded, 
               IFNULL(d.IsCanceled, 0) as IsCanceled, 
               IFNULL(d.IsTaken, 0) as IsTaken, 
               IFNULL(d.IsCheckPrinted, 0) as IsCheckPrinted, 
               IFNULL(d.IsFixed, 0) as IsFixed, 
               IFNULL(d.IsDetailsUpdated, 0) as IsDetailsUpdated, 
               IFNULL(d.IsDeleted, 0) as IsDeleted, 
               IFNULL(d.User_ServerID, 0) as User_ServerID, 
               IFNULL(d.FPD, '') as FPD, 
               IFNULL(d.FiscalDocumentNumber, '') as fiscalDocumentNumber, 
               IFNULL(d.isAttemptToPrint, '') as isAttemptToPrint, 
               IFNULL(d.StartedAt, 0) as StartedAt, 
               IFNULL(d.IsPrintCheque, 1) as IsPrintCheque, 
               IFNULL(d.ChequeExternalId, '') as ChequeExternalId 
            FROM ${SQLiteDB.TABLE_Deliveries} as d 
            LEFT JOIN ${SQLiteDB.TABLE_PayStatuses} AS ps ON ps.ServerID = d.PayStatus_ServerID 
            LEFT JOIN ${SQLiteDB.TABLE_DocStatuses} AS os ON os.ServerID = d.DocStatus_ServerID 
            WHERE d.ServerID = $serverID
        """.trimMargin()

            // serverID is inlined as a number; if several rows share it, the last row read wins.
            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor!!.moveToNext())
                    result = readFromCursor(cursor)
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_by_id), exc.message)
        }

        return result
    }

    /**
     * Maps a cursor row into a partial Delivery that holds only listing fields, so the cursor must
     * expose the eleven columns named here. innerID, statuses and the other flags keep their
     * defaults. DateFrom and DateTo are kept as stored, whereas readFromCursor reformats them.
     * Returns null if any read fails.
     */
    fun readShortFromCursor(cursor: Cursor): Delivery? {
        try {

            val result = Delivery()

            result.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            result.date = cursor.getString(cursor.getColumnIndex("Date"))
            result.dateFrom = cursor.getString(cursor.getColumnIndex("DateFrom"))
            result.dateTo = cursor.getString(cursor.getColumnIndex("DateTo"))
            result.number = cursor.getString(cursor.getColumnIndex("Number"))
            result.comment = cursor.getString(cursor.getColumnIndex("Comment"))
            result.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
            result.isTaken = cursor.getInt(cursor.getColumnIndex("IsTaken")) > 0
            result.priority = cursor.getInt(cursor.getColumnIndex("Priority"))
            result.address = cursor.getString(cursor.getColumnIndex("Address"))
            result.clientName = cursor.getString(cursor.getColumnIndex("ClientName"))

            return result
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return null
    }

    // region reading & insert & update

    fun readFromCursor(cursor: Cursor): Delivery? {
        // Builds a full Delivery from a row shaped like the getByServerID select. Every column
        // read must exist, except Inn, which is checked first. Any failure, such as a missing
        // column or an enum index out of range, is printed and makes the whole result null, never
        // a partly filled object.
        try {
            val result = Delivery()

            // RowID is the local table ID; getServerIDByInnerID and getDeliveryStartedAt look rows
            // up by this value.
            result.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
            result.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            result.date = cursor.getString(cursor.getColumnIndex("Date"))
            // DateFrom and DateTo pass through Utils.stringDateToTimeFormat, while Date and
            // DateFinish are kept as the stored text.
            result.dateFrom = Utils.stringDateToTimeFormat(cursor.getString(cursor.getColumnIndex("DateFrom")))
            result.dateTo = Utils.stringDateToTimeFormat(cursor.getString(cursor.getColumnIndex("DateTo")))
            result.number = cursor.getString(cursor.getColumnIndex("Number"))
            result.barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
            // The stored integer is used as a position in values(), so 0 selects the first
            // constant; a number at or beyond the constant count throws, and the method returns
            // null. updateTypePay writes the ordinal that this lookup expects.
            result.typePay = DMEnums.TypePay.values()[cursor.getInt(cursor.getColumnIndex("TypePay"))]
            result.clientNotificationType =
                DMEnums.ClientNotificationType.values()[cursor.getInt(cursor.getColumnIndex("ClientNotificationType"))]
            result.comment = cursor.getString(cursor.getColumnIndex("Comment"))
            result.phoneToNotification = cursor.getString(cursor.getColumnIndex("Phone"))
            result.email = cursor.getString(cursor.getColumnIndex("Email"))
            result.address = cursor.getString(cursor.getColumnIndex("Address"))
            result.priority = cursor.getInt(cursor.getColumnIndex("Priority"))
            result.clientName = cursor.getString(cursor.getColumnIndex("ClientName"))
            result.manager = cursor.getString(cursor.getColumnIndex("Manager"))
            result.dateFinish = cursor.getString(cursor.getColumnIndex("DateFinish"))

            //Фискальный
            result.KKMNumber = cursor.getString(cursor.getColumnIndex("KKMNumber"))
            result.KKMSessionNumber = cursor.getInt(cursor.getColumnIndex("KKMSessionNumber"))
            result.chequeNumber = cursor.getInt(cursor.getColumnIndex("ChequeNumber"))
            result.chequeDatePrint = cursor.getString(cursor.getColumnIndex("ChequeDatePrint"))
            result.reasonCancel = cursor.getString(cursor.getColumnIndex("ReasonCancel"))

            result.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))

            // A status object is always created, even for a delivery with no status, in which case
            // it carries ID 0 and an empty value from the IFNULL defaults.
            result.payStatus = PayStatus()
            result.payStatus?.serverID = cursor.getInt(cursor.getColumnIndex("PayStatus_ServerID"))
            result.payStatus?.value = cursor.getString(cursor.getColumnIndex("PayStatus_Value"))

            result.docStatus = DocStatus()
            result.docStatus?.serverID = cursor.getInt(cursor.getColumnIndex("DocStatus_ServerID"))
            result.docStatus?.value = cursor.getString(cursor.getColumnIndex("DocStatus_Value"))

            // user is not rebuilt from the User_ServerID column; every loaded delivery is attached
            // to whoever is the current user at read time.
            result.user = Core.currentUser

            result.isDetailsUpdated = cursor.getInt(cursor.getColumnIndex("IsDetailsUpdated")) > 0
            result.isCanceled = cursor.getInt(cursor.getColumnIndex("IsCanceled")) > 0
            result.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
            result.isTaken = cursor.getInt(cursor.getColumnIndex("IsTaken")) > 0
            result.isFixed = cursor.getInt(cursor.getColumnIndex("IsFixed")) > 0
            result.isDeleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0
            result.isCheckPrinted = cursor.getInt(cursor.getColumnIndex("IsCheckPrinted")) > 0

            // Only Inn is checked for presence, so a cursor whose select omits Inn still maps.
            if (cursor.getColumnIndex("Inn") > -1)
                result.inn = cursor.getString(cursor.getColumnIndex("Inn"))

            result.FPD =  cursor.getString(cursor.getColumnIndex("FPD"))
            result.fiscalDocumentNumber = cursor.getString(cursor.getColumnIndex("fiscalDocumentNumber"))
            // Only a stored 1 counts as true here, while the other flags treat any positive value
            // as true.
            result.isAttemptToPrint = cursor.getInt(cursor.getColumnIndex("isAttemptToPrint")) == 1

            // 0, the IFNULL default, is the value that getStartedDeliveryServerIds treats as not
            // started.
            result.startedAt = cursor.getLong(cursor.getColumnIndex("StartedAt"))

            result.isPrintCheque = cursor.getInt(cursor.getColumnIndex("IsPrintCheque")) > 0
            result.chequeExternalId = cursor.getString(cursor.getColumnIndex("ChequeExternalId"))

            return result
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return null
    }

    /**
     * Inserts a new row from delivery and returns true, or shows an error and returns false. Date,
     * DateFrom, DateTo, DateFinish and ChequeExternalId go in as bound parameters. Everything else
     * is written as a literal in the SQL text, and free text passes through
     * Utils.getCorrectSQLInsertValue first. IsCanceled, IsFixed, IsDeleted, ReasonCancel and the
     * cheque columns are not part of this insert; the dedicated setters further down write them.
     */
    fun insertInDB(delivery: Delivery): Boolean {
        try {

            val db = SQLiteDB.getInstance()

            // The column list and the VALUES list each hold 28 entries in the same order, so a new
            // column must be added at the matching position in both. User_ServerID is the only
            // unquoted literal and falls back to 0 when there is no user; missing statuses become
            // empty strings.
            val sql = StringBuilder()
                .append("INSERT INTO ").append(SQLiteDB.TABLE_Deliveries)
                .append(" \r\n")
                .append(" (ServerID, Date, DateFrom, DateTo, DateFinish, Number, Barcode, TypePay, ClientNotificationType, ")
                .append("IsUnloaded, IsTaken, IsCheckPrinted, ")
                .append("Inn, ")
                .append("Comment, Phone, Email, Priority, Address, Manager, ClientName, ")
                .append("PayStatus_ServerID, DocStatus_ServerID, User_ServerID, FiscalTags, IsDetailsUpdated, StartedAt, IsPrintCheque, ChequeExternalId ) \n")
                .append(" VALUES( \n")

                .append("'").append(delivery.serverID).append("', \n")
                .append("?, \n")
                .append("?, \n")
                .append("?, \n")
                .append("?, \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.number)).append("', \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.barcode)).append("', \n")
                .append("'").append(delivery.typePay?.value).append("', \n")
                .append("'").append(delivery.clientNotificationType.value).append("', \n")
                .append("'").append(if (delivery.isUnloaded) 1 else 0).append("', \n")
                .append("'").append(if (delivery.isTaken) 1 else 0).append("', \n")
                .append("'").append(if (delivery.isCheckPrinted) 1 else 0).append("', \n")
                .append("'").append((Utils.getCorrectSQLInsertValue(delivery.inn ?: ""))).append("', \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.comment)).append("', \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.phoneToNotification)).append("', \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.email)).append("', \n")
                .append("'").append(delivery.priority).append("', \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.address)).append("', \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.manager)).append("', \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.clientName)).append("', \n")
                .append("'").append(delivery.payStatus?.serverID ?: "").append("', \n")
                .append("'").append(delivery.docStatus?.serverID ?: "").append("', \n")
                .append(delivery.user?.serverID ?: "0").append(", \n")
                .append("'").append(Utils.getCorrectSQLInsertValue(delivery.fiscalTagsJson)).append("', \n")
                .append("'").append(if (delivery.isDetailsUpdated) 1 else 0).append("', \n")
                .append("'").append(delivery.startedAt).append("', \n")
                .append("'").append(if (delivery.isPrintCheque) 1 else 0).append("', \n")
                .append("?")
                .append(" \n )")
                .toString()

            // The arguments fill the ? marks in order: the first four take Date, DateFrom, DateTo
            // and DateFinish, and the last takes ChequeExternalId, which becomes an empty string
            // when null.
            db.execSQL(
                sql,
                arrayOf(
                    "${delivery.date}",
                    "${delivery.dateFrom}",
                    "${delivery.dateTo}",
                    "${delivery.dateFinish}",
                    "${delivery.chequeExternalId ?: ""}"
                )
            )

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            LogManager.writeError(LogTag.APP, exc)
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_delivery), "" + exc.message)
        }

        return false
    }

    /**
     * Rewrites the editable columns of the row whose ServerID equals delivery.serverID. If no row
     * matches, nothing changes and the method still returns true. IsUnloaded, IsCanceled, IsFixed,
     * IsCheckPrinted, IsDeleted, ReasonCancel, the cheque columns and ChequeExternalId are left
     * untouched. A null typePay makes the !! throw, which lands in the catch, shows the error and
     * returns false.
     */
    fun updateInDB(delivery: Delivery): Boolean {
        try {

            val db = SQLiteDB.getInstance()

            val sql = StringBuilder()
                .append("UPDATE ").append(SQLiteDB.TABLE_Deliveries)
                .append(" \n SET \n")
                .append("Date = ?, ")
                .append("DateFrom = ?, ")
                .append("DateTo = ?, ")
                .append("DateFinish = ?, ")
                .append("IsTaken = '").append(if (delivery.isTaken) 1 else 0).append("', ")
                .append("Number = '").append(Utils.getCorrectSQLInsertValue(delivery.number)).append("', ")
                .append("Barcode = '").append(Utils.getCorrectSQLInsertValue(delivery.barcode)).append("', ")
                .append("TypePay = '").append(delivery.typePay!!.value).append("', ")
                .append("Inn = '").append(Utils.getCorrectSQLInsertValue(delivery.inn ?: "")).append("', ")
                .append("Comment = '").append(Utils.getCorrectSQLInsertValue(delivery.comment)).append("', ")
                .append("Phone = '").append(Utils.getCorrectSQLInsertValue(delivery.phoneToNotification)).append("', ")
                .append("Email = '").append(Utils.getCorrectSQLInsertValue(delivery.email)).append("', ")
                .append("FiscalTags = '").append(Utils.getCorrectSQLInsertValue(delivery.fiscalTagsJson)).append("', ")
                .append("Priority = '").append(delivery.priority).append("', ")
                .append("Address = '").append(Utils.getCorrectSQLInsertValue(delivery.address)).append("', ")
                .append("ClientName = '").append(Utils.getCorrectSQLInsertValue(delivery.clientName)).append("', ")
                .append("Manager = '").append(Utils.getCorrectSQLInsertValue(delivery.manager)).append("', ")
                .append("IsDetailsUpdated = '").append(if (delivery.isDetailsUpdated) 1 else 0).append("', ")
                .append("PayStatus_ServerID = '").append(delivery.payStatus?.serverID ?: "").append("', ")
                .append("DocStatus_ServerID = '").append(delivery.docStatus?.serverID ?: "").append("', ")
                .append("User_ServerID = '").append(delivery.user?.serverID ?: "0").append("', ")
                .append("ClientNotificationType = '").append(delivery.clientNotificationType.value).append("', ")
                .append("StartedAt = '")
                .append(delivery.startedAt)
                .append("', ")
                .append("IsPrintCheque = '").append(if (delivery.isPrintCheque) "1" else "0").append("'")
                .append(" \n WHERE ServerID = ").append(delivery.serverID)
                .toString()

            // The four bound values fill Date, DateFrom, DateTo and DateFinish, in that order.
            db.execSQL(
                sql,
                arrayOf(
                    "${delivery.date}",
                    "${delivery.dateFrom}",
                    "${delivery.dateTo}",
                    "${delivery.dateFinish}"
                )
            )

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            LogManager.writeError(LogTag.APP, exc)
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_delivery), "" + exc.message)
        }

        return false
    }

    /**
     * Both public deletes end in the same cascade keyed by the server ID.
     */
    fun deleteFromDb(delivery: Delivery): Boolean {
        return deleteFromDbByServerId(delivery.serverID)
    }

    fun deleteFromDbByServerId(serverId: Int): Boolean {
        return deleteByServerIdWithDependencies(serverId)
    }

    /**
     * Removes the delivery and its dependent rows. The detail row IDs are collected first because
     * the barcode rows are deleted by those IDs, and the detail delete that follows removes them.
     * Then the details, payments, delivery row and refunds go, in that order. The Boolean from
     * deleteByServerId is not checked, so true only means that no call threw; after a throw, the
     * steps before it stay done.
     */
    private fun deleteByServerIdWithDependencies(serverId: Int): Boolean {
        return try {
            val deliveryDetailIds = deliveryDetailLocalRepo.getDeliveryDetailsRowIds(serverId)
            deliveryDetailBarcodesLocalRepo.deleteByDeliveryDetails(deliveryDetailIds)
            deliveryDetailLocalRepo.deleteAllByDeliveryServerId(serverId)
            deliveryPaymentLocalRepo.deleteByDeliveryServerId(serverId)
            deleteByServerId(serverId)
            deliveryRefundLocalRepo.deleteDeliveryRefundByDeliveryServerId(serverId)
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }

    /**
     * Deletes only the delivery row itself, printing the error and returning false on failure;
     * dependent rows are handled by the cascade above.
     */
    private fun deleteByServerId(serverId: Int): Boolean {
        return try {
            val sql = "DELETE FROM ${SQLiteDB.TABLE_Deliveries} WHERE ServerID = $serverId"

            SQLiteDB.getInstance().execSQL(sql)

            true
        } catch (exc: Exception) {
            exc.printStackTrace()
            false
        }
    }

    // region updating

    fun updateTypePay(delivery: Delivery): Boolean {
        // Writes the enum ordinal, the position readFromCursor uses to index values(), whereas
        // insertInDB and updateInDB write typePay.value. A null typePay puts the text null into
        // the statement, which SQLite reads as NULL, and that reads back as the first constant.
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "TypePay = ${delivery.typePay?.ordinal}\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_update_info), exc.message)
        }

        return false
    }

    /**
     * This and the next single-field updaters bind the new text as a parameter, key on ServerID,
     * and on failure show a dialog and return false.
     */
    fun updateEmail(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "Email = ?\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql, arrayOf("${delivery.email}"))

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_update_info), exc.message)
        }

        return false
    }

    /**
     * Same pattern as updateEmail, for the address.
     */
    fun updateAddress(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "Address = ?\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql, arrayOf("${delivery.address}"))

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_update_info), exc.message)
        }

        return false
    }

    /**
     * Same pattern for the notification phone; trimMargin strips the | margins before the
     * statement runs.
     */
    fun updatePhoneToNotification(delivery: Delivery): Boolean {
        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_Deliveries} SET
                |   Phone = ?
                |   WHERE ServerID = ${delivery.serverID}
            """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql, arrayOf("${delivery.phoneToNotification}"))

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_update_info), exc.message)
        }

        return false
    }

    /**
     * Sets the IsDeleted flag as a quoted 1 or 0; the row itself remains, unlike with
     * deleteFromDb.
     */
    fun updateIsDeleted(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "IsDeleted = '${if (delivery.isDeleted) 1 else 0}'\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_update_info), exc.message)
        }

        return false
    }

    /**
     * Unlike its neighbours, this method has no try/catch, so a database error propagates to the
     * caller; it returns true whenever it completes. The value written comes from
     * delivery.isUpdated.
     */
    fun updateIsDetailsUpdated(delivery: Delivery): Boolean {
        val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} \n" +
                "SET IsDetailsUpdated = ${if (delivery.isUpdated) 1 else 0} \n" +
                "WHERE ServerID = ${delivery.serverID}"

        SQLiteDB.getInstance().execSQL(sql)

        return true
    }

    /**
     * Same bound-parameter pattern, for the comment.
     */
    fun updateComment(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "Comment = ?\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql, arrayOf("${delivery.comment}"))

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_update_info), exc.message)
        }

        return false
    }

    //endregion

    // region payments

    fun getReceivedPayments(delivery: Delivery): MutableList<DeliveryPayment> {
        // Lists every payment row for the delivery, prepaid ones included, with docID set to the
        // delivery's server ID. Returns an empty list when there are none. If reading fails
        // partway, the items added so far are returned after the error dialog.
        val payments = mutableListOf<DeliveryPayment>()

        try {

            val sql = "SELECT IFNULL(Value, 0) AS Value,\n" +
                    "       IFNULL(ID, 0) AS ID,\n" +
                    "       IFNULL(TypePay, 0) AS TypePay,\n" +
                    "       IFNULL(IsPrepayed, 0) AS IsPrepayed\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    "WHERE Delivery_ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().rawQuery(sql, null).use { cursor ->
                while (cursor!!.moveToNext()) {
                    val item = DeliveryPayment()

                    item.innerId = cursor.getInt(cursor.getColumnIndex("ID"))
                    item.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                    item.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                    item.isPrepayed = cursor.getInt(cursor.getColumnIndex("IsPrepayed")) > 0
                    item.docID = delivery.serverID

                    payments.add(item)
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_payments_of_order), exc.message)
        }

        return payments
    }

    /**
     * Writes only the pay-status ID; the sums on the Delivery object are not recalculated here.
     */
    fun updatePayStatus(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "PayStatus_ServerID = '${delivery.payStatus?.serverID}'\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), exc.message)
        }

        return false
    }

    /**
     * Writes only the doc-status ID, with the same error handling as updatePayStatus.
     */
    fun updateDocStatus(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "DocStatus_ServerID = '${delivery.docStatus?.serverID}'\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), exc.message)
        }

        return false
    }

    /**
     * Sums all payment values for the delivery and stores the total in delivery.receivedSum,
     * rounded half-up to two places. With no payments, SUM yields NULL, which the cursor reads as
     * 0.0. On failure, receivedSum is reset to 0.0 after the dialog.
     */
    fun calculateReceivedSum(delivery: Delivery) {
        try {

            val query = "SELECT SUM(IFNULL(Value, 0)) AS ReceivedSum\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    "WHERE Delivery_ServerID = ${delivery.serverID}"

            var result: Double = 0.0
            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor!!.moveToNext())
                    result = cursor.getDouble(cursor.getColumnIndex("ReceivedSum"))

            }

            // Rounding after summing means that payments of 0.1 and 0.2, whose double sum is
            // 0.30000000000000004, are stored as 0.3.
            result = getRoundedDouble(result)

            delivery.receivedSum = result
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_calculate_sum_of_order), exc.message)
            delivery.receivedSum = 0.0
        }
    }

    /**
     * BigDecimal.valueOf starts from the double's shortest decimal text, so 1.005 (held as
     * 1.00499999...) is seen as 1.005 and becomes 1.01, while 2.344 becomes 2.34.
     */
    private fun getRoundedDouble(value: Double): Double {
        val rounded = BigDecimal.valueOf(value)
        return rounded.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * Same sum restricted to payments with IsPrepayed = 1, stored in prepayedSum without the
     * two-place rounding used for receivedSum, and reset to 0.0 on failure. calculatePaymentState
     * does not call this method.
     */
    fun calculatePrepayedSum(delivery: Delivery) {
        try {

            val query = "SELECT SUM(IFNULL(Value, 0)) AS PrepayedSum\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    "WHERE Delivery_ServerID = ${delivery.serverID} AND IFNULL(IsPrepayed, 0) = 1"

            var result: Double = 0.0
            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor!!.moveToNext())
                    result = cursor.getDouble(cursor.getColumnIndex("PrepayedSum"))

            }

            delivery.prepayedSum = result
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_calculate_sum_of_order), exc.message)
            delivery.prepayedSum = 0.0
        }
    }

    /**
     * Totals the discounted line amounts of the delivery's details into sumToPay. AMOUNT treats
     * SumOfSale as a per-unit discount: price 200, SumOfSale 15 and Qty 3 give (200 - 15) * 3 =
     * 555. PERCENT treats PercentOfSale as a share of the price: 200, 15 and 3 give (200 - 30) * 3
     * = 510. Lines with IsCanceled other than 0, NULL included, or with Qty of 0 or less are left
     * out.
     */
    fun calculateSumToPay(delivery: Delivery, typeOfSale: Enums.TypeOfSale) {
        var result: Double = 0.0

        try {
            // typeOfSale picks the SUM line; the first select line ends in a comma, so the
            // statement needs one SUM line right after it.
            val query = with(StringBuilder()) {
                """
                |SELECT dd.Delivery_ServerID AS Delivery_ServerID,""".appendTo(this)

                "|   SUM((IFNULL(dd.Price, 0) - IFNULL(dd.SumOfSale, 0)) * IFNULL(dd.Qty, 0)) AS SumToPay"
                    .appendToIf(this, typeOfSale == Enums.TypeOfSale.AMOUNT)

                "|   SUM((IFNULL(dd.Price, 0) - (IFNULL(dd.PercentOfSale, 0) / 100.0 * IFNULL(dd.Price, 0))) * IFNULL(dd.Qty, 0)) AS SumToPay"
                    .appendToIf(this, typeOfSale == Enums.TypeOfSale.PERCENT)

                """|FROM ${SQLiteDB.TABLE_DeliveryDetails} as dd
                |WHERE dd.IsCanceled = 0
                |   AND dd.Qty > 0
                |   AND dd.Delivery_ServerID = ${delivery.serverID}
                """.appendTo(this)

                toString()
            }

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor!!.moveToNext())
                    result = cursor.getDouble(cursor.getColumnIndex("SumToPay"))
            }

            // This truncates toward zero, starting from the double's shortest decimal text rounded
            // to 6 places (so 300.29999999999995 counts as 300.30), so 123.4567 becomes 123.45.
            // The received sum uses half-up rounding instead.
            result = BigDecimal.valueOf(result).setScale(6, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_DOWN).toDouble()
        } catch (exc: Exception) {
            // Unlike its neighbours, this catch prints no stack trace. sumToPay is still assigned
            // below, so after a failure it holds 0.0, or the unrounded value if the failure came
            // after the read.
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_items), exc.message)
        }

        delivery.sumToPay = result
    }

    /**
     * Refreshes receivedSum and sumToPay from the database first, so that
     * Delivery.calculatePaymentState is then called with current sums; prepayedSum is not
     * refreshed here.
     */
    fun calculatePaymentState(delivery: Delivery, typeOfSale: Enums.TypeOfSale) {
        calculateReceivedSum(delivery)
        calculateSumToPay(delivery, typeOfSale)

        delivery.calculatePaymentState()
    }

    /**
     * Writes clientNotificationType.value unquoted, the same value that insertInDB and updateInDB
     * store.
     */
    fun updateClientNotificationType(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "ClientNotificationType = ${delivery.clientNotificationType.value}\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), exc.message)
        }

        return false
    }

    //endregion

    fun setDeliveryIsTaken(delivery: Delivery): Boolean {
        // Marks the delivery as taken and assigns it to the current user, not to delivery.user.
        // With no current user, the text null lands in the statement, which SQLite reads as NULL.
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "IsTaken = 1, \n" +
                    "User_ServerID = ${Core.currentUser?.serverID}\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_taken), exc.message)
        }

        return false
    }

    /**
     * Stores the canceled flag. The reason is kept only while the delivery is canceled; clearing
     * the flag also sets ReasonCancel to an empty string.
     */
    fun setDeliveryIsCanceled(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "IsCanceled = ${if (delivery.isCanceled) 1 else 0}, \n" +
                    "ReasonCancel = ? \n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql, arrayOf("${if (delivery.isCanceled) delivery.reasonCancel else ""}"))

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_doc_change), exc.message)
        }

        return false
    }

    /**
     * Sets or clears IsFixed for this one delivery only.
     */
    fun setIsFixed(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "IsFixed = ${if (delivery.isFixed) 1 else 0}\n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_fixed), exc.message)
        }

        return false
    }

    /* Фиксируем все взятые доставки */
    fun setAllTakenFixed(): Boolean {
        // In one statement, fixes every taken delivery that is not yet unloaded, for all users,
        // not only the current one. finish clears IsFixed again when it unloads a delivery.
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} " +
                    "SET\n" +
                    "IsFixed = 1\n" +
                    "WHERE IFNULL(IsTaken, 0) = 1 \n" +
                    "   AND IFNULL(IsUnloaded, 0) = 0 "

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_fixed), exc.message)
        }

        return false
    }

    /**
     * A null delivery gives WHERE ServerID = null, which matches no row, so nothing changes and
     * the method still returns true. Failures are only printed, with no dialog.
     */
    fun updateIsCheckPrinted(delivery: Delivery?): Boolean {
        try {

            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET\n" +
                    "IsCheckPrinted = ${if (delivery?.isCheckPrinted == true) 1 else 0}\n" +
                    "WHERE ServerID = ${delivery?.serverID}"

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return false
    }

    /**
     * Same shape as updateIsCheckPrinted, for the flag that readFromCursor treats as true only
     * when the stored value is 1.
     */
    fun updateIsAttemptToPrint(delivery: Delivery?): Boolean {
        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_Deliveries} SET
                |   isAttemptToPrint = ${if (delivery?.isAttemptToPrint == true) 1 else 0}
                |WHERE ServerID = ${delivery?.serverID}
            """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return false
    }

    /**
     * Marks the delivery unloaded, clears IsFixed and records DateFinish. After this,
     * getServerIDByBarcode and setAllTakenFixed skip the row, while getDataForReport can include
     * it. Failures are only printed.
     */
    fun finish(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET " +
                    "   IsUnloaded = 1, \n" +
                    "   IsFixed = 0, \n" +
                    "   DateFinish = ? \n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql, arrayOf("${delivery.dateFinish}"))

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return false
    }

    /**
     * KKMNumber and ChequeDatePrint are bound in that order, and the two numbers are written as
     * quoted literals. getByServerID reads ChequeDatePrint back through strftime in YYYY-MM-DD
     * HH:MM:SS form.
     */
    fun updateChequeData(delivery: Delivery): Boolean {
        try {
            val sql = "UPDATE ${SQLiteDB.TABLE_Deliveries} SET \n" +
                    "   KKMNumber = ?, \n" +
                    "   KKMSessionNumber = '${delivery.KKMSessionNumber}', \n" +
                    "   ChequeNumber = '${delivery.chequeNumber}', \n" +
                    "   ChequeDatePrint = ? \n" +
                    "WHERE ServerID = ${delivery.serverID}"

            SQLiteDB.getInstance().execSQL(sql, arrayOf("${delivery.KKMNumber}", "${delivery.chequeDatePrint}"))

            return true
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return false
    }


    /**
     * Collects server IDs for the report. Because AND binds tighter than OR, a row matches in one
     * of two cases: it is taken, not fixed, unloaded and belongs to the current user; or it is
     * canceled and its User_ServerID equals the bound current-user ID. Returns the IDs gathered so
     * far, or an empty list, when the query fails, and only prints the error.
     */
    fun getDataForReport(): ArrayList<Int> {
        val result = arrayListOf<Int>()

        try {
            val sql = "SELECT IFNULL(ServerID, 0) as ServerID \n" +
                    "FROM ${SQLiteDB.TABLE_Deliveries} \n" +
                    "WHERE IFNULL(IsTaken, 0) = 1 \n" +
                    "       AND IFNULL(IsFixed, 0) = 0" +
                    "        AND User_ServerID = ${Core.currentUser?.serverID}" +
                    "       AND IFNULL(IsUnloaded, 0) = 1 OR (IFNULL(IsCanceled, 0) = 1 AND User_ServerID = ?)"

            SQLiteDB.getInstance().rawQuery(sql, arrayOf("${Core.currentUser?.serverID}")).use { cursor ->
                while (cursor!!.moveToNext()) {
                    result.add(cursor.getInt(cursor.getColumnIndex("ServerID")))
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return result
    }

    /**
     * Writes the long start time unquoted; setting it to 0 makes getStartedDeliveryServerIds leave
     * the delivery out.
     */
    fun updateStartedAt(delivery: Delivery): Boolean {
        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_Deliveries} SET
                |   StartedAt = ${delivery.startedAt}
                |WHERE ServerID = ${delivery.serverID}
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)
            return true

        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        return false
    }

    /**
     * Reads StartedAt by local row ID, not by server ID; returns 0 when no row matches or the
     * query fails.
     */
    fun getDeliveryStartedAt(rowId: Int): Long {
        var result: Long = 0

        try {

            val query = """
                |SELECT StartedAt AS StartedAt
                |FROM ${SQLiteDB.TABLE_Deliveries}
                |WHERE ID = '$rowId'
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor!!.moveToNext())
                    result = cursor.getLong(cursor.getColumnIndex("StartedAt"))

            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), exc.message)
        }

        return result
    }

    /**
     * Returns the server IDs of deliveries whose StartedAt is neither 0 nor NULL, across all users
     * and unloaded states; on failure it shows a dialog and returns what was collected so far.
     */
    fun getStartedDeliveryServerIds(): List<Int> {
        var docs: MutableList<Int> = mutableListOf()
        try {

            val query = """
                |SELECT IFNULL(ServerID, '') AS ServerID
                |FROM ${SQLiteDB.TABLE_Deliveries}
                |WHERE IFNULL(StartedAt, 0) <> 0
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor!!.moveToNext()) {
                    docs.add(cursor.getInt(cursor.getColumnIndex("ServerID")))
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), exc.message)
        }
        return docs
    }
}
