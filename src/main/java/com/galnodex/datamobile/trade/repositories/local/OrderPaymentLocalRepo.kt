/*
 * Stores and reads order payment rows in the local SQLite payments table through the shared
 * SQLiteDB instance. Writes bind their values as arguments, while every read builds its SQL with
 * the integer ID placed straight into the text. Reads rebuild OrderPayment objects and attach
 * PurchaseInformation for card details. TypePay 1 is treated as card and TypePay 0 as cash by the
 * filters and report sums below.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.annotation.SuppressLint
import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BasePayment
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation

class OrderPaymentLocalRepo {

    /**
     * Missing purchase information is stored as three empty strings, which getByRowID later reads
     * back as no purchase information at all. Value and docID are stored in their string forms.
     * True is returned whenever execSQL returns, and any exception it throws reaches the caller.
     */
    fun insertInDB(orderPayment: OrderPayment): Boolean {
        // Values are bound as arguments so quotes in card data cannot break the statement
        SQLiteDB.getInstance().execSQL(
            "INSERT INTO " + SQLiteDB.TABLE_OrderPayments + "\n" +
                    "(Value, TypePay, CardValue, CardHolder, CardTransactionID, Order_ID) VALUES \n" +
                    "(?, ?, ?, ?, ?, ?)",
            arrayOf<Any?>(
                orderPayment.value.toString(),
                orderPayment.typePay,
                orderPayment.purchaseInformation?.cardValue ?: "",
                orderPayment.purchaseInformation?.cardHolder ?: "",
                orderPayment.purchaseInformation?.transactionID ?: "",
                orderPayment.docID.toString()
            )
        )
        return true
    }

    /**
     * The Range lint is suppressed because every name passed to getColumnIndex matches an alias in
     * the SELECT, so no lookup here can miss.
     */
    @SuppressLint("Range")
    fun getByRowID(rowID: Int): com.galnodex.datamobile.trade.common.objects.OrderPayment? {
        var orderPayment: com.galnodex.datamobile.trade.common.objects.OrderPayment? = null
        try {
            // IFNULL keeps every selected column non-null, so getString yields empty strings
            // rather than null and numeric reads yield 0.
            val sql = "  SELECT IFNULL(Value, 0) Value,\n" +
                    "         IFNULL(TypePay, 0) TypePay,\n" +
                    "         IFNULL(CardValue, '') CardValue,\n" +
                    "         IFNULL(CardHolder, '') CardHolder,\n" +
                    "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                    "         IFNULL(Order_ID, 0) OrderID\n" +
                    "  FROM " + SQLiteDB.TABLE_OrderPayments + "\n" +
                    "  WHERE ID = $rowID"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            // With no matching row the result stays null, and if several rows matched, the last
            // one would overwrite the earlier ones.
            while (cursor.moveToNext()) {
                orderPayment = com.galnodex.datamobile.trade.common.objects.OrderPayment()
                orderPayment.docID = cursor.getInt(cursor.getColumnIndex("OrderID"))
                orderPayment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                orderPayment.value = cursor.getDouble(cursor.getColumnIndex("Value"))

                val transactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
                val cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
                val cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
                // Purchase information is attached only when at least one card field has content,
                // unless Utils.nullOrEmpty reports all three. For example, a cash row inserted
                // with purchaseInformation null comes back with purchaseInformation null again.
                if (!Utils.nullOrEmpty(transactionID) ||
                    !Utils.nullOrEmpty(cardHolder) ||
                    !Utils.nullOrEmpty(cardValue)
                ) {
                    orderPayment.purchaseInformation = PurchaseInformation().apply {
                        this.cardHolder = cardHolder
                        this.transactionID = transactionID
                        this.cardValue = cardValue
                    }
                }
            }
            cursor.close()
        } catch (e: Exception) {
            // Query errors are printed and swallowed, so a failure also returns null, just like a
            // missing row.
            e.printStackTrace()
        }
        return orderPayment
    }

    @SuppressLint("Range")
    fun getListForRefund(rowID: Int): ArrayList<BasePayment> {
        val list = ArrayList<BasePayment>()
        // Here rowID is matched against Order_ID, so it is an order ID rather than a payment row
        // ID. Only rows with both a non-empty transaction ID and a non-empty card holder are kept,
        // while CardValue may still be empty. This method has no try/catch, so query errors reach
        // the caller.
        val sql = " SELECT IFNULL(Value, 0) Value,\n" +
                "         IFNULL(TypePay, 0) TypePay,\n" +
                "         IFNULL(CardValue, '') CardValue,\n" +
                "         IFNULL(CardHolder, '') CardHolder,\n" +
                "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(Order_ID, 0) OrderID\n" +
                "  FROM " + SQLiteDB.TABLE_OrderPayments + "\n" +
                "  WHERE Order_ID = $rowID" +
                "       AND NOT IFNULL(CardTransactionID, '') = '' " +
                "       AND NOT IFNULL(CardHolder, '') = '' "
        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val orderPayment = com.galnodex.datamobile.trade.common.objects.OrderPayment()
            orderPayment.docID = cursor.getInt(cursor.getColumnIndex("OrderID"))
            orderPayment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
            orderPayment.value = cursor.getDouble(cursor.getColumnIndex("Value"))
            // The WHERE filter guarantees transaction ID and holder are non-empty, so every
            // returned payment carries purchase information.
            orderPayment.purchaseInformation = PurchaseInformation().apply {
                cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
                transactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
                cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
            }
            list.add(orderPayment)
        }
        cursor.close()
        return list
    }

    @SuppressLint("Range")
    fun getListPaidByCard(rowID: Int): ArrayList<BasePayment> {
        val list = ArrayList<BasePayment>()
        // Card rows are chosen with TypePay = 1 without IFNULL, so a row whose TypePay is NULL
        // never appears here. Purchase information is attached even when its strings are empty.
        val sql = " SELECT IFNULL(Value, 0) Value,\n" +
                "         IFNULL(TypePay, 0) TypePay,\n" +
                "         IFNULL(CardValue, '') CardValue,\n" +
                "         IFNULL(CardHolder, '') CardHolder,\n" +
                "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(Order_ID, 0) OrderID\n" +
                "  FROM " + SQLiteDB.TABLE_OrderPayments + "\n" +
                "  WHERE Order_ID = $rowID AND TypePay = 1"
        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val orderPayment = com.galnodex.datamobile.trade.common.objects.OrderPayment()
            orderPayment.docID = cursor.getInt(cursor.getColumnIndex("OrderID"))
            orderPayment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
            orderPayment.value = cursor.getDouble(cursor.getColumnIndex("Value"))
            orderPayment.purchaseInformation = PurchaseInformation().apply {
                cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
                transactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
                cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
            }
            list.add(orderPayment)
        }
        cursor.close()
        return list
    }

    @SuppressLint("Range")
    fun getSumOfCardPaymentsForReport(userID: Int): Float {
        var sumValue = 0.0F
        try {
            // The inner aggregate has no GROUP BY, so it always returns exactly one row, and the
            // outer SUM just passes that value through. Orders are tied to the user via
            // User_ServerID. Example: card payments of 10.5 and 4.5 on the user's orders give
            // 15.0, and no matching payments give 0.
            val sql = "SELECT IFNULL(SUM(d.SumValue), 0) as SumValue\n" +
                    "FROM (\n" +
                    "   SELECT IFNULL(SUM(Value), 0) as SumValue\n" +
                    "   FROM " + SQLiteDB.TABLE_OrderPayments + "\n" +
                    "   WHERE Order_ID IN (SELECT ID\n" +
                    "                    FROM " + SQLiteDB.TABLE_Orders + "\n" +
                    "                    WHERE User_ServerID = $userID)\n" +
                    "       AND IFNULL(TypePay, 0) = 1   \n" +
                    ") as d"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                // The sum is read as Float, so the stored double value is narrowed to single
                // precision.
                sumValue = cursor.getFloat(cursor.getColumnIndex("SumValue"))
            }
            cursor.close()
        } catch (e: java.lang.Exception) {
            // On failure an error message is shown and 0 is returned, which the caller cannot tell
            // apart from a user with no card payments.
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_get_sum_all_card_payments),
                e.message
            )
            e.printStackTrace()
            return 0.0F
        }
        return sumValue
    }

    @SuppressLint("Range")
    fun getSumOfCashPaymentsForReport(mUserID: Int): Float {
        var sumValue = 0.0F
        try {
            // IFNULL(TypePay, 0) = 0 counts rows with a NULL TypePay as cash. Together with the
            // card query, every row with TypePay 0, 1 or NULL falls into exactly one of the two
            // sums.
            val sql = "SELECT IFNULL(SUM(d.SumValue), 0) as SumValue\n" +
                    "FROM (\n" +
                    "   SELECT IFNULL(SUM(Value), 0) as SumValue\n" +
                    "   FROM " + SQLiteDB.TABLE_OrderPayments + "\n" +
                    "   WHERE Order_ID IN (SELECT ID\n" +
                    "                    FROM " + SQLiteDB.TABLE_Orders + "\n" +
                    "                    WHERE User_ServerID = $mUserID)\n" +
                    "       AND IFNULL(TypePay, 0) = 0   \n" +
                    ") as d"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                sumValue = cursor.getFloat(cursor.getColumnIndex("SumValue"))
            }
            cursor.close()
        } catch (e: java.lang.Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_get_sum_all_cash_payments),
                e.message
            )
            e.printStackTrace()
            // As with card sums, an error produces 0 after showing the cash-specific message.
            return 0.0F
        }
        return sumValue
    }
}
