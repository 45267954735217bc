/*
 * Reads and writes orders in the local SQLite database reached through SQLiteDB.getInstance().
 * Listing and report queries are limited to Core.currentUser. createNew builds an Order, inserts
 * it through insertInDB to get its autoincrement row ID, then writes that ID back as the order
 * number through updateNumber. getByRowID selects columns under the exact aliases that
 * readFromCursor reads, so the two must change together. Most update methods rewrite one or a few
 * columns of the row whose ID equals order.innerID, so the order must be inserted first. Errors
 * are caught and printed, most also show a message, and the method then returns false, -1, null,
 * an empty list or a blank Order.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.PayStatus

/**
 * Holds no state of its own; every call opens its cursor or statement on the shared SQLiteDB
 * instance, so one repo object can be reused freely.
 */
class OrderLocalRepo {
    /**
     * Builds the INSERT as one literal string, with each value wrapped in single quotes and text
     * fields passed through Utils.getCorrectSQLInsertValue, and returns the new row ID. A null
     * typePay throws at the !! and ends in the catch, which returns -1. ID, DateFinish, the KKM
     * and cheque columns and the print flags are not written here.
     */
    fun insertInDB(order: Order): Int{
        try {
            val sB = StringBuilder("INSERT INTO ")
            // Values must stay in the same order as the column list above; a new column needs a
            // matching entry at the same position on both sides. A missing buyerCard writes ''
            // into its three columns, while a missing payStatus, docStatus or partner writes 0.
            // isUnloaded is stored as "1" or "0", and User_ServerID always comes from
            // Core.currentUser rather than from the order.
            sB.append(SQLiteDB.TABLE_Orders).append(" \r\n (ServerID, Date, Number, Barcode, TypePay, ").append(
                    "ClientNotificationType, IsUnloaded, Comment, Phone, Address, ").append(
                    "Email, BuyerCard_ServerID, BuyerCard_Barcode, BuyerCard_Percent, PayStatus_ServerID, ").append(
                    "DocStatus_ServerID, Partner_ServerID,User_ServerID,FiscalTags,ChequeExternalId) \n").append(
                    " VALUES( \n'").append(order.serverID).append("', \n'").append(order.date).append("', \n'").append(
                    Utils.getCorrectSQLInsertValue(order.number)).append("', \n'").append(
                    Utils.getCorrectSQLInsertValue(order.barcode)).append("', \n'").append(order.typePay!!.value).append("', \n'").append(
                    order.clientNotificationType.value).append("', \n'").append(
                    if (order.isUnloaded) "1" else "0").append("', \n'").append(Utils.getCorrectSQLInsertValue(order.comment)).append(
                    "', \n'").append(Utils.getCorrectSQLInsertValue(order.phoneToNotification)).append("', \n'").append(
                    Utils.getCorrectSQLInsertValue(order.address)).append("', \n'").append(
                    Utils.getCorrectSQLInsertValue(order.email)).append("', \n'").append(
                    if (order.buyerCard != null) order.buyerCard?.serverID else "").append("', \n'").append(
                    if (order.buyerCard != null) Utils.getCorrectSQLInsertValue(order.buyerCard?.barcode.toString()) else "").append("', \n'").append(
                    if (order.buyerCard != null) order.buyerCard?.percent else "").append("', \n'").append(
                    if ((order.payStatus == null)) 0 else order.payStatus!!.serverID).append("', \n'").append(
                    if ((order.docStatus == null)) 0 else order.docStatus!!.serverID).append("', \n'").append(
                    if (order.partner == null) 0 else order.partner?.serverID).append("', \n'").append(
                    Core.currentUser?.serverID).append("', \n'").append(
                    Utils.getCorrectSQLInsertValue(order.fiscalTagsJson)).append("', \n'").append(
                    Utils.getCorrectSQLInsertValue(order.chequeExternalId ?: ""))
            // Closes the quote of the last value and the VALUES parenthesis opened above.
            sB.append("' \n)").append(" ")
            SQLiteDB.getInstance().execSQL(sB.toString())
            // The last autoincrement ID is read after execSQL, so this must stay directly after
            // the insert. Another insert into Orders in between would change the ID returned.
            return SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_Orders)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_order), "" + e.message)
        }
        // Reached only through the catch. createNew then gets innerID -1 and number "-1".
        return -1
    }

    /**
     * Returns the current user's orders, filling only innerID, serverID, date, number, comment and
     * isUnloaded; other fields keep Order defaults. whereAnd is a raw condition appended after
     * AND, and orderSql is pasted in verbatim, so it must carry its own ORDER BY. The aliases o,
     * ps and os are available to both. For example, with user 5, whereAnd "o.IsUnloaded = 0" and
     * orderSql "ORDER BY o.Date DESC", the query ends "WHERE User_ServerID = 5 AND o.IsUnloaded =
     * 0 ORDER BY o.Date DESC".
     */
    fun getForCurrentUser(whereAnd: String?, orderSql: String?): List<Order> {
        val orders = ArrayList<Order>()
        try {
            // The two placeholders are SQL line comments, so if either is left unreplaced the
            // query still runs with that part ignored.
            var sql = (("SELECT \n"
                    + "IFNULL(o.ID, 0) as RowID,\n"
                    + "IFNULL(o.ServerID, '') as ServerID, \n"
                    + "strftime('%Y-%m-%d %H:%M:%S', IFNULL(o.Date, '')) as Date, \n"
                    + "IFNULL(o.Number, '') as Number, \n"
                    + "IFNULL(o.Comment, '') as Comment, \n"
                    + "IFNULL(o.IsUnloaded, 0) as IsUnloaded, \n"
                    + "IFNULL(o.User_ServerID, 0) as User_ServerID \n"
                    + "FROM " + SQLiteDB.TABLE_Orders).toString() + " as o \n"
                    + "LEFT JOIN " + SQLiteDB.TABLE_PayStatuses + " AS ps ON ps.ServerID = o.PayStatus_ServerID \n"
                    + "LEFT JOIN " + SQLiteDB.TABLE_DocStatuses + " AS os ON os.ServerID = o.DocStatus_ServerID \n"
                    + "WHERE User_ServerID = " + Core.currentUser?.serverID + "\n"
                    + " --<WHERE>\n"
                    + " --<ORDER>")
            // A null or empty whereAnd replaces the placeholder with a single space, leaving only
            // the user filter.
            sql = sql.replace("--<WHERE>", if (Utils.nullOrEmpty(whereAnd)) " " else " AND $whereAnd")
            // A null or empty orderSql leaves the rows in whatever order SQLite returns them.
            sql = sql.replace("--<ORDER>", if (Utils.nullOrEmpty(orderSql)) "" else orderSql.toString())
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val item = Order()
                item.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
                item.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                item.date = cursor.getString(cursor.getColumnIndex("Date"))
                item.number = cursor.getString(cursor.getColumnIndex("Number"))
                item.comment = cursor.getString(cursor.getColumnIndex("Comment"))
                // Any stored value above 0 counts as unloaded.
                item.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
                orders.add(item)
            }
            cursor.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_orders), e.message)
        }
        // If the loop fails part-way, the rows read so far are still returned; if the query itself
        // fails, the list is empty.
        return orders
    }

    /**
     * Loads one order with its joined pay status, doc status and partner values, and returns null
     * when no row matches or readFromCursor fails. The date is aliased as Name and the fiscal
     * number as fiscalDocumentNumber, because those are the names readFromCursor looks up.
     */
    fun getByRowID(rowID: Int): Order? {
        var order: Order? = null
        try {
            val sql = (("SELECT \n"
                    + "IFNULL(o.ID, 0) as RowID,\n"
                    + "IFNULL(o.ServerID, '') as ServerID, \n"
                    + "strftime('%Y-%m-%d %H:%M:%S', IFNULL(o.Date, '')) as Name, \n"
                    + "IFNULL(o.Number, '') as Number, \n"
                    + "IFNULL(o.Barcode, '') as Barcode, \n"
                    + "IFNULL(o.TypePay, 0) as TypePay, \n"
                    + "IFNULL(o.ClientNotificationType, 0) as ClientNotificationType, \n"
                    + "IFNULL(o.BuyerCard_ServerID, 0) as BuyerCard_ServerID, \n"
                    + "IFNULL(o.BuyerCard_Percent, 0) as BuyerCard_Percent, \n"
                    + "IFNULL(o.BuyerCard_Barcode, '') as BuyerCard_Barcode, \n"
                    + "IFNULL(o.Comment, '') as Comment, \n"
                    + "IFNULL(o.Phone, '') as Phone, \n"
                    + "IFNULL(o.Email, '') as Email, \n"
                    + "IFNULL(o.FiscalTags, '') as FiscalTags, \n"
                    + "strftime('%Y-%m-%d %H:%M:%S', IFNULL(o.DateFinish, '')) as DateFinish, \n"
                    + "IFNULL(o.KKMNumber, '') as KKMNumber, \n"
                    + "IFNULL(o.KKMSessionNumber, 0) as KKMSessionNumber, \n"
                    + "strftime('%Y-%m-%d %H:%M:%S', IFNULL(o.ChequeDatePrint, '')) as ChequeDatePrint, \n"
                    + "IFNULL(o.ChequeNumber, '') as ChequeNumber, \n"
                    + "IFNULL(o.Address, '') as Address, \n"
                    + "IFNULL(o.PayStatus_ServerID, 0) as PayStatus_ServerID, \n"
                    + "IFNULL(ps.Value, '') as PayStatus_Value, \n"
                    + "IFNULL(o.DocStatus_ServerID, 0) as DocStatus_ServerID, \n"
                    + "IFNULL(os.Value, '') as DocStatus_Value, \n"
                    + "IFNULL(o.Partner_ServerID, 0) as Partner_ServerID, \n"
                    + "IFNULL(p.Name, '') as Partner_Name, \n"
                    + "IFNULL(p.Information, '') as Partner_Information, \n"
                    + "IFNULL(o.IsUnloaded, 0) as IsUnloaded, \n"
                    + "IFNULL(o.IsCheckPrinted, 0) as IsCheckPrinted, \n"
                    + "IFNULL(o.User_ServerID, 0) as User_ServerID, \n"
                    + "IFNULL(o.FPD, '') as FPD, \n"
                    + "IFNULL(o.FiscalDocumentNumber, '') as fiscalDocumentNumber, \n"
                    +"IFNULL(o.isAttemptToPrint, '') as isAttemptToPrint, \n"
                    + "IFNULL(o.ChequeExternalId, '') as ChequeExternalId \n"
                    + "FROM " + SQLiteDB.TABLE_Orders).toString() + " as o \n"
                    + "LEFT JOIN " + SQLiteDB.TABLE_PayStatuses + " AS ps ON ps.ServerID = o.PayStatus_ServerID \n"
                    + "LEFT JOIN " + SQLiteDB.TABLE_DocStatuses + " AS os ON os.ServerID = o.DocStatus_ServerID \n"
                    + "LEFT JOIN " + SQLiteDB.TABLE_Partners + " AS p ON p.ServerID = o.Partner_ServerID \n"
                    + "WHERE o.ID = $rowID")
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            // Each matching row replaces the previous result, so the last row read wins.
            while (cursor.moveToNext()) {
                order = readFromCursor(cursor)
            }
            cursor.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_order_by_id), e.message)
        }
        return order
    }

    /**
     * Maps the current cursor row to an Order. The cursor must expose every alias produced by
     * getByRowID; a missing one makes getColumnIndex return -1, and the read that follows lands in
     * the catch. That catch returns null without showing a message, so callers only see the null.
     */
    fun readFromCursor(cursor: Cursor): Order? {
        try {
            val order = Order()
            order.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
            order.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            // Reads the order date from the Name alias, not a Date column, matching the select in
            // getByRowID.
            order.date = cursor.getString(cursor.getColumnIndex("Name"))
            order.number = cursor.getString(cursor.getColumnIndex("Number"))
            order.barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
            // The stored number is used as an index into TypePay.values(). A stored 2 selects the
            // third constant, and a number past the end throws, which makes the whole read return
            // null.
            order.typePay = DMEnums.TypePay.values()[cursor.getInt(cursor.getColumnIndex("TypePay"))]
            // Decoded by position in the same way as TypePay.
            order.clientNotificationType = DMEnums.ClientNotificationType.values()[cursor.getInt(cursor.getColumnIndex("ClientNotificationType"))]
            order.comment = cursor.getString(cursor.getColumnIndex("Comment"))
            order.phoneToNotification = cursor.getString(cursor.getColumnIndex("Phone"))
            order.email = cursor.getString(cursor.getColumnIndex("Email"))
            order.address = cursor.getString(cursor.getColumnIndex("Address"))
            order.dateFinish = cursor.getString(cursor.getColumnIndex("DateFinish"))
            order.KKMNumber = cursor.getString(cursor.getColumnIndex("KKMNumber"))
            order.KKMSessionNumber = cursor.getInt(cursor.getColumnIndex("KKMSessionNumber"))
            // ChequeNumber is selected with a '' default but read here as an int.
            order.chequeNumber = cursor.getInt(cursor.getColumnIndex("ChequeNumber"))
            order.chequeDatePrint = cursor.getString(cursor.getColumnIndex("ChequeDatePrint"))
            order.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))

            // A card object is created only for a server ID above 0. Otherwise buyerCard keeps its
            // default, which is how a row without a card, written with '' by insertInDB or
            // removeBuyerCard, is told apart.
            val buyerCardServerID = cursor.getInt(cursor.getColumnIndex("BuyerCard_ServerID"))
            if (buyerCardServerID > 0) {
                order.buyerCard = BuyerCard()
                order.buyerCard?.serverID = buyerCardServerID
                order.buyerCard?.percent = cursor.getDouble(cursor.getColumnIndex("BuyerCard_Percent"))
                order.buyerCard?.barcode = cursor.getString(cursor.getColumnIndex("BuyerCard_Barcode"))
            }
            // payStatus and docStatus are always created, even when their server ID is 0 and the
            // joined value is ''. Unlike buyerCard and partner, they are never left unset here.
            order.payStatus = PayStatus()
            order.payStatus!!.serverID = cursor.getInt(cursor.getColumnIndex("PayStatus_ServerID"))
            order.payStatus!!.value = cursor.getString(cursor.getColumnIndex("PayStatus_Value"))
            order.docStatus = DocStatus()
            order.docStatus!!.serverID = cursor.getInt(cursor.getColumnIndex("DocStatus_ServerID"))
            order.docStatus!!.value = cursor.getString(cursor.getColumnIndex("DocStatus_Value"))
            val partnerServerID = cursor.getInt(cursor.getColumnIndex("Partner_ServerID"))
            // The partner is attached only for a server ID above 0. Its name and information come
            // from the Partners join, not from the Orders row.
            if (partnerServerID > 0) {
                order.partner = Partner()
                order.partner?.serverID = partnerServerID
                order.partner?.name = cursor.getString(cursor.getColumnIndex("Partner_Name"))
                order.partner?.information = cursor.getString(cursor.getColumnIndex("Partner_Information"))
            }
            // The user is taken from the current session, not looked up from the row's
            // User_ServerID.
            order.user = Core.currentUser
            order.isUnloaded = cursor.getInt(cursor.getColumnIndex("IsUnloaded")) > 0
            order.isCheckPrinted = cursor.getInt(cursor.getColumnIndex("IsCheckPrinted")) > 0
            order.FPD = cursor.getString(cursor.getColumnIndex("FPD"))
            order.fiscalDocumentNumber = cursor.getString(cursor.getColumnIndex("fiscalDocumentNumber"))
            // This flag is true only when the stored value is exactly 1, while IsUnloaded and
            // IsCheckPrinted accept any value above 0.
            order.isAttemptToPrint = cursor.getInt(cursor.getColumnIndex("isAttemptToPrint")) == 1
            order.chequeExternalId = cursor.getString(cursor.getColumnIndex("ChequeExternalId"))
            return order
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Server IDs of the current user's orders marked unloaded, which finish sets. The getter runs
     * a new query on every access and swallows errors without a message, returning whatever was
     * collected.
     */
    val dataForReport: ArrayList<Int>
        /**
         * Renames the JVM getter so it does not clash with the explicit getDataForReport function
         * below, which has the same JVM signature.
         */
        @JvmName("dataForReportValue") get() {
            val result = ArrayList<Int>()
            try {
                val sql = ("SELECT IFNULL(ServerID, 0) as ServerID \n"
                        + "FROM " + SQLiteDB.TABLE_Orders + " \n"
                        + "WHERE User_ServerID = " + Core.currentUser?.serverID
                        + " AND IsUnloaded = 1")
                val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
                while (cursor.moveToNext()) {
                    result.add(cursor.getInt(cursor.getColumnIndex("ServerID")))
                }
                cursor.close()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return result
        }
    // FragmentReportInteractor calls it in function form.
    fun getDataForReport(): ArrayList<Int> = dataForReport

    /**
     * Stores the given number through a bound parameter, so quotes in it need no escaping.
     * order.number in memory is left unchanged.
     */
    fun updateNumber(order: Order, number: String): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "Number = ?\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(number))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Writes order.number as it stands; createNew relies on this after setting the number to the
     * row ID.
     */
    fun updateNumber(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "Number = ?\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.number))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Changes only the stored ServerID; order.serverID in memory is not updated.
     * updateIsAttemptToPrint and deleteFromDBByServerID match rows by this column.
     */
    fun updateServerID(order: Order, serverID: Int): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "ServerID = " + serverID + "\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Stores the enum ordinal, which readFromCursor later uses as the index into TypePay.values().
     */
    fun updateTypePay(typePay: DMEnums.TypePay, order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "TypePay = " + typePay.ordinal + "\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * The email is bound as a parameter. A null value stores NULL, which getByRowID reads back as
     * '' through IFNULL.
     */
    fun updateEmail(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "Email = ?\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.email))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * The address is bound the same way, and it is also written by insertInDB at creation.
     */
    fun updateAddress(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET \n"
                    + "Address = ?\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.address))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * The in-memory field is phoneToNotification, but the column is Phone.
     */
    fun updatePhone(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET \n"
                    + "Phone = ?\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.phoneToNotification))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * The comment is bound as a parameter, so free text with quotes is stored unchanged.
     */
    fun updateComment(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "Comment = ?\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.comment))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Stores only the server ID as a quoted literal. The status text is not stored on the order
     * and comes back through the PayStatuses join in getByRowID.
     */
    fun updatePayStatus(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "PayStatus_ServerID = '" + order.payStatus?.serverID + "'" + "\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Stores only the partner server ID; name and information are read back through the Partners
     * join.
     */
    fun updatePartner(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "Partner_ServerID = '" + order.partner?.serverID + "'" + "\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Stores only the doc status server ID; its value text comes from the DocStatuses join when
     * reading.
     */
    fun updateDocStatus(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "DocStatus_ServerID = '" + order.docStatus?.serverID + "'" + "\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Writes the enum's value as quoted text into the column that readFromCursor decodes by
     * position in values().
     */
    fun updateClientNotificationType(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "ClientNotificationType = '" + order.clientNotificationType.value + "'" + "\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
        }
        return false
    }

    /**
     * Sums the Value column of the order's payment rows and stores the total in order.receivedSum
     * instead of returning it. For example, payments of 100.0 and 50.5 give 150.5. On error the
     * field is set to 0.0.
     */
    fun calculateReceivedSum(order: Order) {
        try {
            val sql = ("SELECT SUM(IFNULL(Value, 0)) AS ReceivedSum\n"
                    + "FROM " + SQLiteDB.TABLE_OrderPayments + "\n"
                    + "WHERE Order_ID = " + order.innerID)
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            // An aggregate SELECT yields exactly one row. With no payment rows SUM is NULL, and
            // getDouble reads that as 0.0.
            var sum = 0.0
            while (cursor.moveToNext()) {
                sum = cursor.getDouble(cursor.getColumnIndex("ReceivedSum"))
            }
            cursor.close()
            order.receivedSum = sum
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_calculate_sum_of_order), e.message)
            order.receivedSum = 0.0
        }
    }

    /**
     * Builds one OrderPayment per payment row of this order, linking each back through docID set
     * to the order's row ID. TypePay is kept as the raw stored int, not decoded to an enum.
     */
    fun getReceivedPayments(order: Order): ArrayList<OrderPayment> {
        val resultList: ArrayList<OrderPayment> = ArrayList<OrderPayment>()
        try {
            val sql = ("SELECT IFNULL(Value, 0) AS Value,\n"
                    + "       IFNULL(ID, 0) AS ID,\n"
                    + "       IFNULL(TypePay, 0) AS TypePay\n"
                    + "FROM " + SQLiteDB.TABLE_OrderPayments + "\n"
                    + "WHERE Order_ID = " + order.innerID)
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val payment = OrderPayment()
                payment.innerID = cursor.getInt(cursor.getColumnIndex("ID"))
                payment.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                payment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                payment.docID = order.innerID
                resultList.add(payment)
            }
            cursor.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_payments_of_order), e.message)
        }
        return resultList
    }

    /**
     * Requires order.buyerCard to be set first. Server ID and percent are written as quoted
     * literals, while the barcode is bound as a parameter.
     */
    fun updateBuyerCard(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "BuyerCard_ServerID = '" + order.buyerCard?.serverID + "',\n"
                    + "BuyerCard_Percent = '" + order.buyerCard?.percent + "',\n"
                    + "BuyerCard_Barcode = ?\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.buyerCard?.barcode.toString()))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_buyer_card), e.message)
        }
        return false
    }

    /**
     * Clears the card by writing empty text, not NULL, into all three columns, the same values
     * insertInDB writes for an order without a card. readFromCursor then leaves buyerCard unset.
     */
    fun removeBuyerCard(order: Order): Boolean {
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "BuyerCard_ServerID = '',\n"
                    + "BuyerCard_Percent = '',\n"
                    + "BuyerCard_Barcode = ''\n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_buyer_card), e.message)
        }
        return false
    }

    /**
     * The order must be inserted before its number can be set, because the number is its own row
     * ID. For example, an insert returning 42 gives number "42", which updateNumber then writes
     * back. Fields not set here, such as partner and statuses, are inserted as 0.
     */
    fun createNew(mAddress: String, mTags: String, typePay: DMEnums.TypePay): Order {
        try {
            val order = Order()
            order.date = Utils.getCurrentDateTime()
            order.comment = ""
            order.email = ""
            order.phoneToNotification = ""
            order.fiscalTagsJson = mTags
            order.address = mAddress
            order.typePay = typePay
            // On a failed insert this is -1, and the following updateNumber matches no row.
            order.innerID = insertInDB(order)
            order.number = "" + order.innerID
            updateNumber(order)
            return order
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_create_order), e.message)
            // A failure returns a fresh, unsaved Order whose innerID is whatever Order() starts
            // with.
            return Order()
        }
    }

    /**
     * Marks the order as unloaded and stores order.dateFinish, so the caller must set that field
     * before calling. Rows marked this way are what dataForReport lists and deleteAllFinished
     * removes.
     */
    fun finish(order: Order): Boolean {
        try {
            val sql = ("UPDATE Orders SET \n"
                    + "IsUnloaded = 1, \n"
                    + "DateFinish = ? \n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.dateFinish))
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_finish_order), e.message)
        }
        return false
    }

    /**
     * KKMNumber and chequeDatePrint are bound as parameters, while the session and cheque numbers
     * are quoted literals. Failure returns false without showing a message.
     */
    fun updateChequeData(order: Order): Boolean {
        return try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET \n"
                    + "   KKMNumber = ?, \n"
                    + "   KKMSessionNumber = '" + order.KKMSessionNumber + "', \n"
                    + "   ChequeNumber = '" + order.chequeNumber + "', \n"
                    + "   ChequeDatePrint = ? \n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any?>(order.KKMNumber, order.chequeDatePrint))
            true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Deletes the order's detail rows and payment rows before the order row itself. The three
     * statements run separately, so if a later one fails, the earlier deletes stay done.
     */
    fun delete(order: Order): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_OrderDetails + "\nWHERE Order_ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_OrderPayments + "\nWHERE Order_ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_Orders + "\nWHERE ID = " + order.innerID)
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_order), e.message)
        }
        return false
    }

    /**
     * Removes every Orders row with this ServerID. Detail and payment rows are left untouched.
     */
    fun deleteFromDBByServerID(mServerID: Int): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("DELETE FROM Orders WHERE ServerID = $mServerID")
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_order), e.message)
        }
        return false
    }

    /**
     * Deletes finished orders for all users, since there is no User_ServerID filter. Only the
     * Orders table is touched.
     */
    fun deleteAllFinished(): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("DELETE FROM Orders WHERE IsUnloaded = 1")
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_orders), e.message)
        }
        return false
    }

    /**
     * Writes the flag as 1 or 0. A failure returns false with no message shown.
     */
    fun updateIsCheckPrinted(order: Order): Boolean {
        var result = false
        try {
            val sql = ("UPDATE " + SQLiteDB.TABLE_Orders + " SET\n"
                    + "IsCheckPrinted = " + (if (order.isCheckPrinted) 1 else 0) + " \n"
                    + "WHERE ID = " + order.innerID)
            SQLiteDB.getInstance().execSQL(sql)
            result = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Matches rows by ServerID rather than by the local row ID, so every local row sharing that
     * ServerID gets the flag. Failure returns false without a message.
     */
    fun updateIsAttemptToPrint(order: Order): Boolean {
        var result = false
        try {
            // trimMargin strips everything up to and including each leading '|' so the SQL text
            // carries no indentation.
            val sql = """|UPDATE ${SQLiteDB.TABLE_Orders} SET
                |   isAttemptToPrint = ${if (order.isAttemptToPrint) 1 else 0}
                |WHERE ServerID = ${order.serverID}
            """.trimMargin("|")

            SQLiteDB.getInstance().execSQL(sql)
            result = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return result
    }
}
