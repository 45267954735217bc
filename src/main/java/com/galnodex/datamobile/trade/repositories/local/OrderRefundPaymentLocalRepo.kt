/*
 * Reads and writes rows of the refund payment table through the shared SQLiteDB connection,
 * mapping them to and from OrderRefundPayment objects. Each payment row links to its refund
 * through OrderRefund_ID, which the objects carry as docID. Card details are kept as three text
 * columns and folded into an optional PurchaseInformation on read. Two report methods sum payment
 * values over a user's unloaded refunds, split by TypePay. Each method opens its own statement or
 * cursor and holds no state between calls.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BasePayment
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation

/**
 * Репозиторий взаимодействия с таблицей возвратных чеков в локальной БД
 *
 **/

class OrderRefundPaymentLocalRepo {

    /**
     * Вставка возвратного чека в БД
     *
     * @param orderRefundPayment чек
     */
    fun insertInDB(orderRefundPayment: OrderRefundPayment): Boolean {

        val db = SQLiteDB.getInstance()

        // Value is written as a quoted literal and TypePay and docID as bare numbers, while the
        // three card fields go through the ? placeholders in the order CardValue, CardHolder,
        // CardTransactionID. A missing PurchaseInformation or a null field becomes an empty
        // string, so the read side finds no card data for such a row.
        val queryText = "INSERT INTO " + SQLiteDB.TABLE_OrderRefundPayments + "\n" +
                "(Value, TypePay, CardValue, CardHolder, CardTransactionID, OrderRefund_ID) VALUES \n" +
                "('" + orderRefundPayment.value + "'," +
                orderRefundPayment.typePay + "," +
                "?,?,?," +
                orderRefundPayment.docID + ")"

        // The statement is not wrapped in a try block, so an exception from execSQL reaches the
        // caller, and the true below is only reached after a successful insert.
        db.execSQL(queryText, arrayOf<Any?>(
                orderRefundPayment.purchaseInformation?.cardValue.orEmpty(),
                orderRefundPayment.purchaseInformation?.cardHolder.orEmpty(),
                orderRefundPayment.purchaseInformation?.transactionID.orEmpty()))
        return true
    }

    /**
     * Получение данных о платеже по его идентификатору
     *
     * @param rowID идентификатор платежа
     * @return платеж по возврату
     */
    fun getByRowID(rowID: Int) : OrderRefundPayment? {

        // IFNULL turns missing numbers into 0 and missing card fields into empty strings, so the
        // string reads below do not see NULL. OrderRefund_ID is renamed OrderRefundID and read
        // under that alias.
        val queryText = "  SELECT IFNULL(Value, 0) Value,\n" +
                "         IFNULL(TypePay, 0) TypePay,\n" +
                "         IFNULL(CardValue, '') CardValue,\n" +
                "         IFNULL(CardHolder, '') CardHolder,\n" +
                "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(OrderRefund_ID, 0) OrderRefundID\n" +
                "  FROM " + SQLiteDB.TABLE_OrderRefundPayments + "\n" +
                "  WHERE ID = $rowID"

        val db = SQLiteDB.getInstance()
        val cursor: Cursor = db.rawQuery(queryText, null)

        var payment: OrderRefundPayment? = null
        // Each matching row replaces payment, so the last row read is returned; with no row for
        // rowID the method returns null.
        while (cursor.moveToNext()) {

            payment = OrderRefundPayment()
            payment.docID = cursor.getInt(cursor.getColumnIndex("OrderRefundID"))
            payment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
            payment.value = cursor.getDouble(cursor.getColumnIndex("Value"))

            //...Транзакция по карте
            val cardTransactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
            val cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
            val cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))

            // PurchaseInformation is attached only when at least one card field is non-empty; for
            // example, a row stored with three empty strings comes back without
            // purchaseInformation being assigned.
            if (!Utils.nullOrEmpty(cardTransactionID) || !Utils.nullOrEmpty(cardHolder) || !Utils.nullOrEmpty(cardValue)) {
                val information = PurchaseInformation()
                information.cardHolder = cardHolder
                information.transactionID = cardTransactionID
                information.cardValue = cardValue
                payment.purchaseInformation = information
            }
        }

        cursor.close()
        return payment
    }

    /**
     * Получение списка платежей по возврату по типу "Карта"
     *
     * @param rowID ид возврата
     * @return список платежей
     */
    fun getListRefundPaymentsByCard(rowID: Int): ArrayList<BasePayment> {

        // Selects only payments of refund rowID whose TypePay, with NULL read as 0, equals 1, the
        // type the method comment calls card; the WHERE compares against the OrderRefundID alias
        // from the select list.
        val query = "  SELECT IFNULL(Value, 0) Value,\n" +
                "         IFNULL(TypePay, 0) TypePay,\n" +
                "         IFNULL(CardValue, '') CardValue,\n" +
                "         IFNULL(CardHolder, '') CardHolder,\n" +
                "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(OrderRefund_ID, 0) OrderRefundID\n" +
                "  FROM " + SQLiteDB.TABLE_OrderRefundPayments + "\n" +
                "  WHERE OrderRefundID = $rowID" +
                " AND IFNULL(TypePay, 0) = 1"

        val db = SQLiteDB.getInstance()
        val cursor = db.rawQuery(query, null)

        val payments = arrayListOf<BasePayment>()
        while (cursor.moveToNext()) {

            // Each row builds a fresh payment, mapped the same way as in getByRowID, and every row
            // is collected; with no match the list is empty rather than null.
            val payment = OrderRefundPayment()
            payment.docID = cursor.getInt(cursor.getColumnIndex("OrderRefundID"))
            payment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
            payment.value = cursor.getDouble(cursor.getColumnIndex("Value"))

            //...Транзакция по карте
            val cardTransactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
            val cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
            val cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))

            if (!Utils.nullOrEmpty(cardTransactionID) || !Utils.nullOrEmpty(cardHolder) || !Utils.nullOrEmpty(cardValue)) {
                val information = PurchaseInformation()
                information.cardHolder = cardHolder
                information.transactionID = cardTransactionID
                information.cardValue = cardValue
                payment.purchaseInformation = information
            }

            payments.add(payment)
        }

        cursor.close()
        return payments
    }

    /**
     * Получение суммы оплат "Картой" по всем выгруженным возвратам пользователя
     *
     * @param userID ИД пользователя
     * @return сумма оплат
     */
    fun getSumOfCardPaymentsForReport(userID: Int): Float {
        return try {

            // The inner select picks the IDs of this user's refunds whose IsUnloaded equals 1,
            // with NULL counting as 0; the outer sum covers their payments with TypePay 1. IFNULL
            // around SUM gives 0 when nothing matches, so the query yields one row: card payments
            // of 100.0 and 40.5 plus a cash payment of 50.0 give 140.5.
            val query = "SELECT IFNULL(SUM(Value), 0) as SumValue" +
                    "\nFROM " + SQLiteDB.TABLE_OrderRefundPayments +
                    "\nWHERE OrderRefund_ID IN (SELECT ID" +
                    "\n                      FROM " + SQLiteDB.TABLE_OrderRefunds +
                    "\n                      WHERE User_ServerID = $userID" +
                    "                           AND IFNULL(IsUnloaded, 0) = 1" +
                    ")" +
                    "\n   AND IFNULL(TypePay, 0) = 1"

            val db: SQLiteDatabase = SQLiteDB.getInstance()
            val c: Cursor = db.rawQuery(query, null)

            var value = 0f
            // The aggregate returns a single row, so the loop body runs once; getFloat narrows the
            // stored sum to Float.
            while (c.moveToNext()) {
                value = c.getFloat(c.getColumnIndex("SumValue"))
            }
            c.close()

            value

            // Если случилась ошибка, выведем ее и вернем 0
        } catch (e: Exception) {
            // Any failure is shown to the user and turned into 0f, so a caller cannot tell an
            // error from an empty sum.
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_sum_all_card_payments), e.message)
            e.printStackTrace()
            0f
        }
    }

    /**
     * Получение суммы оплат "Наличными" по всем выгруженным возвратам пользователя
     *
     * @param userID ИД пользователя
     * @return сумма оплат
     */
    fun getSumOfCashPaymentsForReport(userID: Int): Float {
        return try {

            // Same query as the card sum except that TypePay must be 0. A payment with NULL
            // TypePay also counts as 0, so it is added here and not to the card sum.
            val query = "SELECT IFNULL(SUM(Value), 0) as SumValue" +
                    "\nFROM " + SQLiteDB.TABLE_OrderRefundPayments +
                    "\nWHERE OrderRefund_ID IN (SELECT ID" +
                    "\n                      FROM " + SQLiteDB.TABLE_OrderRefunds +
                    "\n                      WHERE User_ServerID = $userID" +
                    "                           AND IFNULL(IsUnloaded, 0) = 1" +
                    ")" +
                    "\n   AND IFNULL(TypePay, 0) = 0"

            val db: SQLiteDatabase = SQLiteDB.getInstance()
            val c: Cursor = db.rawQuery(query, null)

            var value = 0f
            while (c.moveToNext()) {
                value = c.getFloat(c.getColumnIndex("SumValue"))
            }
            c.close()

            value

            // Если случилась ошибка, выведем ее и вернем 0
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_sum_all_cash_payments), e.message)
            e.printStackTrace()
            0f
        }
    }

}
