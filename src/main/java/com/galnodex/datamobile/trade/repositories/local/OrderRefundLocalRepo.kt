/*
 * Stores refund documents for orders in the local SQLite database and reads them back, building
 * each SQL statement as a string and running it on the shared SQLiteDB instance. insertInDB
 * returns the new row's autoincrement ID, and callers keep it as innerID, because finish, delete
 * and most updates match rows by ID = innerID. updateIsAttemptToPrint, deleteFromDBByServerID and
 * getInnerIDByServerID match on ServerID instead, so they only find a row once its ServerID is
 * stored. Writes report failure as false or -1, and some also show an error message. getByRowID
 * and getOrderRefundsListByOrderId rebuild full OrderRefund objects by joining pay-status,
 * doc-status and partner tables and loading the linked order through OrderLocalRepo.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.PayStatus

/**
 * Holds no fields, so every call goes straight to SQLiteDB.getInstance() and instances can be
 * created wherever needed.
 */
class OrderRefundLocalRepo {
    /**
     * Writes a new refund row from orderRefund and returns its ID, or -1 if any step throws. Text
     * values go through Utils.getCorrectSQLInsertValue before being wrapped in single quotes, and
     * every value, numbers included, is quoted. A null user or partner is stored as "0", and a
     * null payStatus or docStatus as an empty string. typePay and clientNotificationType are read
     * with !!, so a null in either throws before the insert runs and the method returns -1.
     */
    fun insertInDB(orderRefund: OrderRefund): Int {
        try {
            // DateFinish, IsCheckPrinted, isAttemptToPrint and the cheque columns are not part of
            // this insert; finish, updateIsCheckPrinted, updateIsAttemptToPrint and
            // updateChequeData fill them in later. The date is passed through a string template,
            // so its toString form is what gets escaped and stored.
            SQLiteDB.getInstance().execSQL("INSERT INTO ${SQLiteDB.TABLE_OrderRefunds} \r\n" +
                    " (ServerID, Date, Number, IsUnloaded, Comment, User_ServerID," +
                            " Order_ID,Barcode, TypePay, ClientNotificationType," +
                            " Phone, Email, Address, Partner_ServerID, PayStatus_ServerID," +
                            " DocStatus_ServerID, FiscalTags, ChequeExternalId" +
                    " ) \n VALUES( \n" +
                    "'${orderRefund.serverID}', \n" +
                    "'${Utils.getCorrectSQLInsertValue("${orderRefund.date}")}', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.number)}', \n" +
                    "'${if (orderRefund.isUnloaded) 1 else 0}', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.comment)}', \n" +
                    "'${orderRefund.user?.let{ orderRefund.user!!.serverID } ?: "0"}', \n" +
                    "'${orderRefund.orderInnerID }', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.barcode)}', \n" +
                    "'${orderRefund.typePay!!.value}', \n" +
                    "'${orderRefund.clientNotificationType!!.value}', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.phoneToNotification)}', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.email)}', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.address)}', \n" +
                    "'${orderRefund.partner?.let{ orderRefund.partner!!.serverID } ?: "0"}', \n" +
                    "'${orderRefund.payStatus?.let{ orderRefund.payStatus!!.serverID } ?: ""}', \n" +
                    "'${orderRefund.docStatus?.let{ orderRefund.docStatus!!.serverID } ?: ""}', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.fiscalTagsJson)}', \n" +
                    "'${Utils.getCorrectSQLInsertValue(orderRefund.chequeExternalId ?: "")}' \n" +
                    ") ")

            // Callers should store this value as innerID on the object, since nearly every later
            // update and delete here uses it in its WHERE clause.
            return SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderRefunds)

        } catch(e: Exception) {
            e.printStackTrace()
            // e.message.toString() turns a null exception message into the text "null" rather than
            // passing null on.
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_order_refund), e.message.toString())
        }
        // Reached only after a caught exception, so -1 always means the insert or the ID lookup
        // failed.
        return -1
    }

    /**
     * Sets IsUnloaded to 1 and records dateFinish on the row with ID innerID. getDataForReport
     * lists only rows with IsUnloaded = 1, so a refund appears there only after this call or after
     * an insert that already had isUnloaded true. Returns false and shows an error if the
     * statement throws.
     */
    fun finish(orderRefund: OrderRefund): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET \n" +
                    "   IsUnloaded = 1, \n" +
                    "   DateFinish = '${Utils.getCorrectSQLInsertValue("${orderRefund.dateFinish}")}' \n" +
                    "WHERE ID = ${orderRefund.innerID}"
            )

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_finish_refund), e.message)
            return false
        }

        return true
    }

    /**
     * Deletes the refund's detail rows and payment rows by OrderRefund_ID, then the refund row
     * itself by ID, all keyed on innerID. The children go first so no detail or payment row is
     * left pointing at a removed refund. The three statements run one after another; if a later
     * one throws, the earlier deletions stay done and false is returned.
     */
    fun delete(orderRefund: OrderRefund): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_OrderRefundDetails}\n" +
                    "WHERE OrderRefund_ID = ${orderRefund.innerID}"
            )
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_OrderRefundPayments}\n" +
                    "WHERE OrderRefund_ID = ${orderRefund.innerID}"
            )
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_OrderRefunds}\n" +
                    "WHERE ID = ${orderRefund.innerID}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_order_refund), e.message)
            return false
        }

        return true
    }

    /**
     * Deletes only refund rows whose ServerID matches; unlike delete it leaves detail and payment
     * rows in place, and it names the table directly instead of using SQLiteDB.TABLE_OrderRefunds.
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {
        try{
            SQLiteDB.getInstance().execSQL("DELETE FROM OrderRefunds WHERE ServerID = ${serverID}")
        } catch (e:Exception){
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_order_refund), e.message)
            return false
        }
        return true
    }

    /**
     * Rewrites the editable header columns of the row with ID innerID from the object's current
     * values. ServerID, IsUnloaded, Order_ID, ClientNotificationType, FiscalTags and
     * ChequeExternalId are not part of this statement. A null partner is written as an empty
     * string here, while insertInDB writes "0". A null typePay throws through !!, and the method
     * then shows an error and returns false.
     */
    fun updateInDBByRowID(orderRefund: OrderRefund): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} \n" +
                    " SET \n" +
                    "Date = '${Utils.getCorrectSQLInsertValue("${orderRefund.date}")}'" +
                    ", Number = '${Utils.getCorrectSQLInsertValue(orderRefund.number)}'" +
                    ", Comment = '${Utils.getCorrectSQLInsertValue(orderRefund.comment)}'"+
                    ", Date = '${Utils.getCorrectSQLInsertValue("${orderRefund.date}")}'" +
                    ", Barcode = '${Utils.getCorrectSQLInsertValue(orderRefund.barcode)}'" +
                    ", TypePay = '${orderRefund.typePay!!.value}'" +
                    ", Phone = '${Utils.getCorrectSQLInsertValue(orderRefund.phoneToNotification)}'" +
                    ", Email = '${Utils.getCorrectSQLInsertValue(orderRefund.email)}'" +
                    ", Address = '${Utils.getCorrectSQLInsertValue(orderRefund.address)}'" +
                    ", Partner_ServerID = " +
                         "'${orderRefund.partner?.let{ orderRefund.partner!!.serverID } ?: ""}'" +
                    ", PayStatus_ServerID = " +
                            "'${orderRefund.payStatus?.let{ orderRefund.payStatus!!.serverID } ?: ""}'" +
                    ", DocStatus_ServerID = " +
                            "'${orderRefund.docStatus?.let{ orderRefund.docStatus!!.serverID } ?: ""}'" +
                    ", IsCheckPrinted = '${if (orderRefund.isCheckPrinted) 1 else 0}'" +
                    ", User_ServerID = '${orderRefund.user?.let{ orderRefund.user!!.serverID } ?: "0"}'\n" +
                    " WHERE ID = ${orderRefund.innerID}" )

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_order_refund), e.message.toString())
            return false
        }
        return true
    }

    /**
     * Stores the printed flag as an unquoted 1 or 0 on the row with ID innerID. On failure it only
     * prints the stack trace and returns false, without showing an error.
     */
    fun updateIsCheckPrinted(orderRefund: OrderRefund): Boolean{
        try {
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "IsCheckPrinted = ${if (orderRefund.isCheckPrinted) 1 else 0}" +
                    " \nWHERE ID = ${orderRefund.innerID}")

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Matches on ServerID rather than innerID, so the row must already carry its ServerID, and
     * every row sharing that ServerID gets the same flag. trimMargin strips each line up to the |
     * marker before the SQL runs.
     */
    fun updateIsAttemptToPrint(orderRefund: OrderRefund): Boolean{
        try {
            SQLiteDB.getInstance().execSQL("""
                |UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET
                |   isAttemptToPrint = ${if (orderRefund.isAttemptToPrint) 1 else 0}
                |WHERE ServerID = ${orderRefund.serverID}
            """.trimMargin("|"))

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Copies the object's serverID into the row with ID innerID. updateIsAttemptToPrint and
     * getInnerIDByServerID can find the row only after this value, or one given at insert, is
     * stored.
     */
    fun updateServerID(orderRefund: OrderRefund): Boolean {
        try{
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "ServerID = ${orderRefund.serverID}\n" +
                    "WHERE ID = ${orderRefund.innerID}")
        } catch (e: Exception){
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Rewrites only Number, escaped and quoted, for the row with ID innerID, and returns false
     * without showing an error if it fails.
     */
    fun updateNumber(orderRefund: OrderRefund):Boolean {
        try{
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "Number = '${Utils.getCorrectSQLInsertValue(orderRefund.number)}'\n" +
                    "WHERE ID = ${orderRefund.innerID}")
        } catch (e: Exception){
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Adds up the Value column of every payment row for this refund, stores the total in
     * orderRefund.refundedSum and returns it. IFNULL inside SUM counts a null Value as 0, so
     * payments of 100.0, null and 50.5 give 150.5. If the query throws, it shows an error and
     * returns 0.0 without touching refundedSum.
     */
    fun calculateRefundedSum(orderRefund: OrderRefund): Double {
        try{
            val query: String = "SELECT SUM(IFNULL(Value, 0)) AS RefundSum\n" +
                    "FROM ${SQLiteDB.TABLE_OrderRefundPayments}\n" +
                    "WHERE OrderRefund_ID = ${orderRefund.innerID}"
            // An aggregate without GROUP BY returns exactly one row, so the loop runs once and
            // result takes that row's sum.
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            var result = 0.0
            while (cursor.moveToNext()) {
                result = cursor.getDouble(cursor.getColumnIndex("RefundSum"))
            }
            cursor.close()
            orderRefund.refundedSum = result

            return result
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_calculate_sum_of_refund), e.message)
            return 0.0
        }
    }

    /**
     * Writes clientNotificationType.value unquoted; a null clientNotificationType throws through
     * !!, so the method shows an error and returns false.
     */
    fun updateClientNotificationType(orderRefund: OrderRefund): Boolean {
        try{
            val query = "UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "ClientNotificationType = ${orderRefund.clientNotificationType!!.value}\n" +
                    "WHERE ID = ${orderRefund.innerID}"
            SQLiteDB.getInstance().execSQL(query)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * Rewrites only Comment, escaped and quoted, for the row with ID innerID.
     */
    fun updateComment(orderRefund: OrderRefund): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET \n" +
                    "Comment = '${Utils.getCorrectSQLInsertValue(orderRefund.comment)}'\n" +
                    "WHERE ID = ${orderRefund.innerID}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * The value comes from the typePay parameter, not from orderRefund.typePay, and the enum's
     * ordinal is stored. getByRowID uses that same number as an index into TypePay.values() when
     * it reads the column back.
     */
    fun updateTypePay(typePay: DMEnums.TypePay, orderRefund: OrderRefund): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "TypePay = ${typePay.ordinal}\n" +
                    "WHERE ID = ${orderRefund.innerID}")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * Rewrites only Email, escaped and quoted, for the row with ID innerID.
     */
    fun updateEmail(orderRefund: OrderRefund): Boolean {
        try{
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "Email = '${Utils.getCorrectSQLInsertValue(orderRefund.email)}'\n" +
                    "WHERE ID = ${orderRefund.innerID}")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * Rewrites only Address, escaped and quoted, for the row with ID innerID.
     */
    fun updateAddress(orderRefund: OrderRefund) : Boolean {
        try{
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "Address = '${Utils.getCorrectSQLInsertValue(orderRefund.address)}'\n" +
                    "WHERE ID = ${orderRefund.innerID}")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * Records the cheque details for the row with ID innerID. KKMNumber and chequeDatePrint go
     * through string templates and Utils.getCorrectSQLInsertValue, while KKMSessionNumber and
     * chequeNumber are quoted as they are. On failure it returns false without showing an error.
     */
    fun updateChequeData(orderRefund: OrderRefund): Boolean {
        try{
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET \n" +
                    "   KKMNumber = '${Utils.getCorrectSQLInsertValue("${orderRefund.KKMNumber}")}', \n" +
                    "   KKMSessionNumber = '${orderRefund.KKMSessionNumber}', \n" +
                    "   ChequeNumber = '${orderRefund.chequeNumber}', \n" +
                    "   ChequeDatePrint = '${Utils.getCorrectSQLInsertValue("${orderRefund.chequeDatePrint}")}' \n" +
                    "WHERE ID = ${orderRefund.innerID}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * With docStatus null, the ?. call yields null and the template writes the text null inside
     * the quotes, where insertInDB would write an empty string.
     */
    fun updateDocStatus(orderRefund: OrderRefund): Boolean {
        try{
            val query = "UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "DocStatus_ServerID = '${orderRefund.docStatus?.serverID}'\n" +
                    "WHERE ID = ${orderRefund.innerID}"
            SQLiteDB.getInstance().execSQL(query)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * As in updateDocStatus, a null partner makes the template write the text null rather than the
     * "0" that insertInDB stores.
     */
    fun updatePartner(orderRefund: OrderRefund): Boolean {
        try{
            val query = "UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "Partner_ServerID = '${orderRefund.partner?.serverID}'\n" +
                    "WHERE ID = ${orderRefund.innerID}"
            SQLiteDB.getInstance().execSQL(query)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * Rewrites only Phone from phoneToNotification, escaped and quoted, for the row with ID
     * innerID.
     */
    fun updatePhone(orderRefund: OrderRefund): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET \n" +
                    "Phone = '${Utils.getCorrectSQLInsertValue(orderRefund.phoneToNotification)}'\n" +
                    "WHERE ID = ${orderRefund.innerID}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * A null payStatus makes the template write the text null into PayStatus_ServerID, as in
     * updateDocStatus.
     */
    fun updatePayStatus(orderRefund: OrderRefund): Boolean {
        try{
            val query = "UPDATE ${SQLiteDB.TABLE_OrderRefunds} SET\n" +
                    "PayStatus_ServerID = '${orderRefund.payStatus?.serverID}'\n" +
                    "WHERE ID = ${orderRefund.innerID}"
            SQLiteDB.getInstance().execSQL(query)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_refund_update_info), e.message)
            return false
        }
        return true
    }

    /**
     * Returns the Order_ID stored on the refund row with the given ID. It returns -1 when no row
     * matches or the query throws, and if several rows matched, the last one read would be
     * returned.
     */
    fun getOrderIdByOrderRefundId(orderRefundId: Int): Int {
        try {
            val query = " SELECT Order_ID\n" +
                        "FROM ${SQLiteDB.TABLE_OrderRefunds}\n" +
                        "WHERE ID = $orderRefundId"
            var result = -1
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Order_ID"))
            }
            cursor.close()

            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Maps orderRefund.serverID back to the local row ID. It returns -1 when no row has that
     * ServerID or on error, and if several rows share the ServerID, the last one the cursor
     * returns wins.
     */
    fun getInnerIDByServerID(orderRefund: OrderRefund): Int {
        try {
            val query = " SELECT ID\n" +
                        "FROM ${SQLiteDB.TABLE_OrderRefunds}\n" +
                        "WHERE ServerID = ${orderRefund.serverID}"
            var result = -1
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("ID"))
            }
            cursor.close()

            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Collects the ServerIDs of refunds marked IsUnloaded = 1 for Core.currentUser, with a null
     * ServerID reported as 0. If currentUser is null, the template writes User_ServerID = null,
     * and an SQL comparison with NULL is never true, so the list comes back empty. Errors are only
     * printed, and an empty or partly filled list is returned.
     */
    fun getDataForReport(): ArrayList<Int> {
        val result = ArrayList<Int>()
        try {
            val query = "SELECT IFNULL(ServerID, 0) as ServerID \n"+
                    "FROM ${SQLiteDB.TABLE_OrderRefunds} \n"+
                    "WHERE User_ServerID = ${Core.currentUser?.serverID}"+
                    "   AND IsUnloaded = 1"

            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()){
                result.add(cursor.getInt(cursor.getColumnIndex("ServerID")))
            }
            cursor.close()
        } catch (e: Exception){
            e.printStackTrace()
        }
        return result
    }

    /**
     * Builds one OrderRefundPayment per payment row of this refund, with nulls in Value, ID and
     * TypePay read as 0. docID is set from the refund's innerID rather than read from the row. If
     * reading fails partway, it shows an error and returns the payments read so far.
     */
    fun getRefundPayments(orderRefund: OrderRefund): ArrayList<OrderRefundPayment> {
        val result = ArrayList<OrderRefundPayment>()

        try{
            val query = "SELECT IFNULL(Value, 0) AS Value,\n" +
                        "       IFNULL(ID, 0) AS ID,\n" +
                        "       IFNULL(TypePay, 0) AS TypePay\n" +
                        "FROM ${SQLiteDB.TABLE_OrderRefundPayments}\n" +
                        "WHERE OrderRefund_ID = ${orderRefund.innerID}"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                val orderRefundPayment = OrderRefundPayment()
                orderRefundPayment.innerId = cursor.getInt(cursor.getColumnIndex("ID"))
                orderRefundPayment.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                orderRefundPayment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                orderRefundPayment.docID = orderRefund.innerID

                result.add(orderRefundPayment)
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_payments_of_refund), e.message)
        }

        return result
    }

    /**
     * Loads one refund by its local ID together with its pay status, doc status and partner, or
     * returns null when no row matches. LEFT JOINs keep the refund even when a status or partner
     * row is missing, and IFNULL then supplies 0 or an empty string.
     */
    fun getByRowID(rowID: Int): OrderRefund? {
        var result: OrderRefund? = null
        try {
            // strftime returns NULL for an empty string, so a missing Date, DateFinish or
            // ChequeDatePrint comes back as null rather than "".
            var query = "SELECT \n" +
                    "   IFNULL(dor.ID, 0) as RowID,\n" +
                    "   IFNULL(dor.ServerID, 0) as ServerID, \n" +
                    "   strftime('%Y-%m-%d %H:%M:%S', IFNULL(dor.Date, '')) as Date, \n" +
                    "   IFNULL(dor.Number, '') as Number, \n" +
                    "   IFNULL(dor.Barcode, '') as Barcode, \n" +
                    "   IFNULL(dor.TypePay, 0) as TypePay, \n" +
                    "   IFNULL(dor.ClientNotificationType, 0) as ClientNotificationType, \n" +
                    "   IFNULL(dor.Comment, '') as Comment, \n" +
                    "   IFNULL(dor.Address, '') as Address, \n" +
                    "   IFNULL(dor.Phone, '') as Phone, \n" +
                    "   IFNULL(dor.Email, '') as Email, \n" +
                    "   IFNULL(dor.FiscalTags, '') as FiscalTags, \n" +
                    "   strftime('%Y-%m-%d %H:%M:%S', IFNULL(dor.DateFinish, '')) as DateFinish, \n" +
                    "   IFNULL(dor.KKMNumber, '') as KKMNumber, \n" +
                    "   IFNULL(dor.KKMSessionNumber, 0) as KKMSessionNumber, \n" +
                    "   strftime('%Y-%m-%d %H:%M:%S', IFNULL(dor.ChequeDatePrint, '')) as ChequeDatePrint, \n" +
                    "   IFNULL(dor.ChequeNumber, '') as ChequeNumber, \n" +
                    "   IFNULL(dor.PayStatus_ServerID, 0) as PayStatus_ServerID, \n" +
                    "   IFNULL(ps.Value, '') as PayStatus_Value, \n" +
                    "   IFNULL(dor.DocStatus_ServerID, 0) as DocStatus_ServerID, \n" +
                    "   IFNULL(os.Value, '') as DocStatus_Value, \n" +
                    "   IFNULL(dor.Partner_ServerID, 0) as Partner_ServerID, \n" +
                    "   IFNULL(p.Name, '') as Partner_Name, \n" +
                    "   IFNULL(dor.IsUnloaded, 0) as IsUnloaded, \n" +
                    "   IFNULL(dor.IsCheckPrinted, 0) as IsCheckPrinted, \n" +
                    "   IFNULL(dor.User_ServerID, 0) as User_ServerID, \n" +
                    "   IFNULL(dor.Order_ID, 0) as Order_ID, \n" +
                    "   IFNULL(dor.FPD, '') as FPD, \n" +
                    "   IFNULL(dor.FiscalDocumentNumber, '') as fiscalDocumentNumber, \n" +
                    "   IFNULL(dor.isAttemptToPrint, '') as isAttemptToPrint, \n" +
                    "   IFNULL(dor.ChequeExternalId, '') as ChequeExternalId \n" +
                    "FROM ${SQLiteDB.TABLE_OrderRefunds} as dor \n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_PayStatuses} AS ps ON ps.ServerID = dor.PayStatus_ServerID \n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_DocStatuses} AS os ON os.ServerID = dor.DocStatus_ServerID \n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Partners} AS p ON p.ServerID = dor.Partner_ServerID \n" +
                    "WHERE dor.ID = $rowID"

            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()){
                // result becomes non-null here, so if a later read throws, for example an
                // out-of-range index into TypePay.values(), the catch shows an error and the
                // method returns this partly filled object instead of null.
                result = OrderRefund().apply { this.innerID = rowID }
                result!!.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                result!!.date = cursor.getString(cursor.getColumnIndex("Date"))
                result!!.number = cursor.getString(cursor.getColumnIndex("Number"))
                result!!.barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                // The stored number is used as an index into the enum's values(), so it must lie
                // between 0 and the enum's size minus 1, or the read throws and lands in the
                // catch.
                result!!.typePay = DMEnums.TypePay.values()[cursor.getInt(cursor.getColumnIndex("TypePay"))]
                result!!.clientNotificationType =
                        DMEnums.ClientNotificationType.values()[
                                cursor.getInt(cursor.getColumnIndex("ClientNotificationType"))
                        ]
                result!!.comment = cursor.getString(cursor.getColumnIndex("Comment"))
                result!!.phoneToNotification = cursor.getString(cursor.getColumnIndex("Phone"))
                result!!.email = cursor.getString(cursor.getColumnIndex("Email"))
                result!!.address = cursor.getString(cursor.getColumnIndex("Address"))
                // A PayStatus is always attached, even when the row has none; its serverID is then
                // 0 and its value "". The docStatus and partner below behave the same way.
                result!!.payStatus = PayStatus().apply {
                    this.serverID = cursor.getInt(cursor.getColumnIndex("PayStatus_ServerID"))
                    this.value = cursor.getString(cursor.getColumnIndex("PayStatus_Value"))
                }
                result!!.docStatus = DocStatus().apply {
                    this.serverID = cursor.getInt(cursor.getColumnIndex("DocStatus_ServerID"))
                    this.value = cursor.getString(cursor.getColumnIndex("DocStatus_Value"))
                }
                result!!.partner = Partner().apply {
                    this.serverID = cursor.getInt(cursor.getColumnIndex("Partner_ServerID"))
                    this.name = cursor.getString(cursor.getColumnIndex("Partner_Name"))
                }
                // user is always set to Core.currentUser rather than being looked up from the row.
                result!!.user = Core.currentUser
                result!!.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))
                result!!.dateFinish = cursor.getString(cursor.getColumnIndex("DateFinish"))
                result!!.KKMNumber = cursor.getString(cursor.getColumnIndex("KKMNumber"))
                result!!.KKMSessionNumber = cursor.getInt(cursor.getColumnIndex("KKMSessionNumber"))
                result!!.chequeNumber = cursor.getInt(cursor.getColumnIndex("ChequeNumber"))
                result!!.chequeDatePrint = cursor.getString(cursor.getColumnIndex("ChequeDatePrint"))
                // Any positive stored number counts as true for IsUnloaded and IsCheckPrinted, so
                // 1 and 2 both read as true.
                result!!.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
                result!!.isCheckPrinted = cursor.getInt(cursor.getColumnIndex("IsCheckPrinted")) > 0
                result!!.FPD = cursor.getString(cursor.getColumnIndex("FPD"))
                result!!.fiscalDocumentNumber = cursor.getString(cursor.getColumnIndex("fiscalDocumentNumber"))
                result!!.orderInnerID = cursor.getInt(cursor.getColumnIndex("Order_ID"))
                // IFNULL turns a missing Order_ID into 0, so order is loaded through
                // OrderLocalRepo only for a positive ID and otherwise keeps its default.
                if(result!!.orderInnerID > 0){
                    result!!.order = OrderLocalRepo().getByRowID(result!!.orderInnerID)
                }
                // Unlike the flags above, only a stored 1 counts as true here; a missing value,
                // read through IFNULL as '', gives false.
                result!!.isAttemptToPrint = cursor.getInt(cursor.getColumnIndex("isAttemptToPrint")) == 1
                result!!.chequeExternalId = cursor.getString(cursor.getColumnIndex("ChequeExternalId"))
            }
            cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_by_id), e.message)
            }
        return result
    }

    /**
     * Returns every refund whose Order_ID equals orderID, each built the same way as in
     * getByRowID, with innerID taken from the RowID column. isAttemptToPrint is not selected, so
     * it keeps the OrderRefund default. The list is empty when nothing matches, and if a row fails
     * to read, the refunds read before it are still returned after the error is shown.
     */
    fun getOrderRefundsListByOrderId(orderID: Int): List<OrderRefund> {
        val result = mutableListOf<OrderRefund>()
        try {
            var query = "SELECT \n" +
                    "   IFNULL(dor.ID, 0) as RowID,\n" +
                    "   IFNULL(dor.ServerID, 0) as ServerID, \n" +
                    "   strftime('%Y-%m-%d %H:%M:%S', IFNULL(dor.Date, '')) as Date, \n" +
                    "   IFNULL(dor.Number, '') as Number, \n" +
                    "   IFNULL(dor.Barcode, '') as Barcode, \n" +
                    "   IFNULL(dor.TypePay, 0) as TypePay, \n" +
                    "   IFNULL(dor.ClientNotificationType, 0) as ClientNotificationType, \n" +
                    "   IFNULL(dor.Comment, '') as Comment, \n" +
                    "   IFNULL(dor.Address, '') as Address, \n" +
                    "   IFNULL(dor.Phone, '') as Phone, \n" +
                    "   IFNULL(dor.Email, '') as Email, \n" +
                    "   IFNULL(dor.FiscalTags, '') as FiscalTags, \n" +
                    "   strftime('%Y-%m-%d %H:%M:%S', IFNULL(dor.DateFinish, '')) as DateFinish, \n" +
                    "   IFNULL(dor.KKMNumber, '') as KKMNumber, \n" +
                    "   IFNULL(dor.KKMSessionNumber, 0) as KKMSessionNumber, \n" +
                    "   strftime('%Y-%m-%d %H:%M:%S', IFNULL(dor.ChequeDatePrint, '')) as ChequeDatePrint, \n" +
                    "   IFNULL(dor.ChequeNumber, '') as ChequeNumber, \n" +
                    "   IFNULL(dor.PayStatus_ServerID, 0) as PayStatus_ServerID, \n" +
                    "   IFNULL(ps.Value, '') as PayStatus_Value, \n" +
                    "   IFNULL(dor.DocStatus_ServerID, 0) as DocStatus_ServerID, \n" +
                    "   IFNULL(os.Value, '') as DocStatus_Value, \n" +
                    "   IFNULL(dor.Partner_ServerID, 0) as Partner_ServerID, \n" +
                    "   IFNULL(p.Name, '') as Partner_Name, \n" +
                    "   IFNULL(dor.IsUnloaded, 0) as IsUnloaded, \n" +
                    "   IFNULL(dor.IsCheckPrinted, 0) as IsCheckPrinted, \n" +
                    "   IFNULL(dor.User_ServerID, 0) as User_ServerID, \n" +
                    "   IFNULL(dor.Order_ID, 0) as Order_ID, \n" +
                    "   IFNULL(dor.FPD, '') as FPD, \n" +
                    "   IFNULL(dor.FiscalDocumentNumber, '') as fiscalDocumentNumber, \n" +
                    "   IFNULL(dor.ChequeExternalId, '') as ChequeExternalId \n" +
                    "FROM ${SQLiteDB.TABLE_OrderRefunds} as dor \n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_PayStatuses} AS ps ON ps.ServerID = dor.PayStatus_ServerID \n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_DocStatuses} AS os ON os.ServerID = dor.DocStatus_ServerID \n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Partners} AS p ON p.ServerID = dor.Partner_ServerID \n" +
                    "WHERE dor.Order_ID = $orderID"

            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()){
                // A fresh object is built and added for each cursor row, so the order of the list
                // follows the order SQLite returns the rows in.
                val orderRefund = OrderRefund().apply {
                    this.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
                    this.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                    this.date = cursor.getString(cursor.getColumnIndex("Date"))
                    this.number = cursor.getString(cursor.getColumnIndex("Number"))
                    this.barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                    // Both enums are read by index into values(), as in getByRowID, so the stored
                    // numbers must be valid indexes or the read throws and lands in the catch.
                    this.typePay = DMEnums.TypePay.values()[cursor.getInt(cursor.getColumnIndex("TypePay"))]
                    this.clientNotificationType = DMEnums.ClientNotificationType.values()[cursor.getInt(cursor.getColumnIndex("ClientNotificationType"))]
                    this.comment = cursor.getString(cursor.getColumnIndex("Comment"))
                    this.phoneToNotification = cursor.getString(cursor.getColumnIndex("Phone"))
                    this.email = cursor.getString(cursor.getColumnIndex("Email"))
                    this.address = cursor.getString(cursor.getColumnIndex("Address"))
                    this.payStatus = PayStatus().apply {
                        this.serverID = cursor.getInt(cursor.getColumnIndex("PayStatus_ServerID"))
                        this.value = cursor.getString(cursor.getColumnIndex("PayStatus_Value"))
                    }
                    this.docStatus = DocStatus().apply {
                        this.serverID = cursor.getInt(cursor.getColumnIndex("DocStatus_ServerID"))
                        this.value = cursor.getString(cursor.getColumnIndex("DocStatus_Value"))
                    }
                    this.partner = Partner().apply {
                        this.serverID = cursor.getInt(cursor.getColumnIndex("Partner_ServerID"))
                        this.name = cursor.getString(cursor.getColumnIndex("Partner_Name"))
                    }
                    // As in getByRowID, user is always set to Core.currentUser rather than being
                    // taken from the row.
                    this.user = Core.currentUser
                    this.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))
                    this.dateFinish = cursor.getString(cursor.getColumnIndex("DateFinish"))
                    this.KKMNumber = cursor.getString(cursor.getColumnIndex("KKMNumber"))
                    this.KKMSessionNumber = cursor.getInt(cursor.getColumnIndex("KKMSessionNumber"))
                    this.chequeNumber = cursor.getInt(cursor.getColumnIndex("ChequeNumber"))
                    this.chequeDatePrint = cursor.getString(cursor.getColumnIndex("ChequeDatePrint"))
                    this.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
                    this.isCheckPrinted = cursor.getInt(cursor.getColumnIndex("IsCheckPrinted")) > 0
                    this.FPD = cursor.getString(cursor.getColumnIndex("FPD"))
                    this.fiscalDocumentNumber = cursor.getString(cursor.getColumnIndex("fiscalDocumentNumber"))
                    this.orderInnerID = cursor.getInt(cursor.getColumnIndex("Order_ID"))
                    // Each refund with a positive Order_ID runs its own OrderLocalRepo lookup, so
                    // a list of n refunds for the same order loads that order n times.
                    if(this.orderInnerID > 0){
                        this.order = OrderLocalRepo().getByRowID(this.orderInnerID)
                    }
                    this.chequeExternalId = cursor.getString(cursor.getColumnIndex("ChequeExternalId"))
                }
                result.add(orderRefund)
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_by_id), e.message)
        }
        return result
    }

}
