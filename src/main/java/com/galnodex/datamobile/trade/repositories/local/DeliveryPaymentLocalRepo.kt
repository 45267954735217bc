/*
 * Reads and writes rows of the delivery-payment table through the shared SQLiteDB instance, with
 * one SQL statement per method and no state kept between calls. The insert, update, delete, count
 * and report-sum methods catch any exception, show a message from string resources and return
 * false or zero. The row loaders have no try block, so their exceptions reach the caller. Loaders
 * use IFNULL so NULL columns arrive as 0 or an empty string. They map each row into a
 * DeliveryPayment, whose docID carries the row's Delivery_ServerID, and attach a
 * PurchaseInformation holding the card fields.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BasePayment
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation

import java.util.ArrayList

/**
 * Репозиторий для локального хранения объектов DeliveryPayment.
 */
class DeliveryPaymentLocalRepo {

    /**
     * Adds one row. serverID, typePay and docID are written into the SQL text as they are, value
     * is quoted as a text literal, and isPrepayed is stored as 1 or 0. When purchaseInformation is
     * null, each card column gets an empty string rather than NULL, which is why the readers treat
     * empty and NULL alike. Returns true only if execSQL finished without throwing.
     */
    fun insertInDB(deliveryPayment: DeliveryPayment): Boolean {

        try {
            val sql = "INSERT INTO ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    "(ServerID, Value, TypePay, IsPrepayed, CardValue, CardHolder, CardTransactionID, Delivery_ServerID) VALUES \n" +
                    "(${deliveryPayment.serverID}," +
                    "'${deliveryPayment.value}'," +
                    "${deliveryPayment.typePay}," +
                    "${(if (deliveryPayment.isPrepayed) 1 else 0)}," +
                    "?," +
                    "?," +
                    "?," +
                    "${deliveryPayment.docID})"

            // Card data is bound as parameters, not spliced into the SQL text
            SQLiteDB.getInstance().execSQL(
                sql,
                arrayOf<Any>(
                    deliveryPayment.purchaseInformation?.cardValue ?: "",
                    deliveryPayment.purchaseInformation?.cardHolder ?: "",
                    deliveryPayment.purchaseInformation?.transactionID ?: ""
                )
            )

            return true
        } catch (ex: Exception) {
            // Any failure prints the trace and shows the add-payment message with the exception
            // text, then falls through to return false.
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_add_payment), ex.message)
        }

        return false
    }

    /**
     * Rewrites the value, payment type, prepaid flag and card fields of every row whose ServerID
     * equals the payment's serverID. Delivery_ServerID is left unchanged, so a payment cannot be
     * moved to another delivery this way. True means only that no exception was thrown: it is also
     * returned when no row matched.
     */
    fun updateDB(deliveryPayment: DeliveryPayment): Boolean {

        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_DeliveryPayments}
                |SET
                |   Value = '${deliveryPayment.value}', 
                |   TypePay = ${deliveryPayment.typePay}, 
                |   IsPrepayed = ${(if (deliveryPayment.isPrepayed) 1 else 0)}, 
                |   CardValue = ?, 
                |   CardHolder = ?, 
                |   CardTransactionID = ?
                |WHERE ServerID = ${deliveryPayment.serverID}
                """.trimMargin()

            // Card data is bound as parameters, not spliced into the SQL text
            SQLiteDB.getInstance().execSQL(
                sql,
                arrayOf<Any>(
                    deliveryPayment.purchaseInformation?.cardValue ?: "",
                    deliveryPayment.purchaseInformation?.cardHolder ?: "",
                    deliveryPayment.purchaseInformation?.transactionID ?: ""
                )
            )

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_payment), ex.message)
        }

        return false
    }

    /**
     * Removes every payment linked to the given delivery. A delivery with no payments still yields
     * true, because success here means only that execSQL did not throw.
     */
    fun deleteByDeliveryServerId(deliveryServerId: Int): Boolean {
        try {
            val sql = """|DELETE
                |FROM
                |   ${SQLiteDB.TABLE_DeliveryPayments}
                |WHERE
                |   Delivery_ServerID = ${deliveryServerId}
            """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_payment), ex.message)
        }

        return false
    }

    /**
     * Counts rows with the given ServerID, so a result above 0 means such a row is stored. On
     * error the message is shown and 0 is returned, so callers cannot tell a failure from an
     * absent row.
     */
    fun getCountInDB_ByServerID(serverID: Int): Int {
        var res = 0

        try {
            val sql = " SELECT COUNT(*) as Qty\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    " WHERE ServerID = $serverID"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            // COUNT(*) always yields exactly one row, so this loop reads a single value.
            while (cursor.moveToNext()) {
                res = cursor.getInt(cursor.getColumnIndex("Qty"))
            }

            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_delivery_items), ex.message)
        }

        return res
    }

    /**
     * Totals card payments (TypePay 1) that are not prepaid, across the given user's deliveries
     * whose IsTaken is 1. For example, non-prepaid card payments of 120.5 and 30 on taken
     * deliveries give 150.5. A prepaid card payment, or one on a delivery that is not taken, adds
     * nothing. With no matching rows the result is 0.
     */
    fun getSumOfCardPaymentsForReport(userID: Int): Float {
        var result = 0.0F

        try {
            // The inner query already returns one row, and IFNULL turns an empty SUM into 0; the
            // outer SUM repeats that over that one row. A NULL TypePay counts as 0 and a NULL
            // IsPrepayed as not prepaid, so such rows land in the cash total, not here.
            val sql = "SELECT IFNULL(SUM(d.SumValue), 0) as SumValue\n" +
                    "FROM (\n" +
                    "   SELECT IFNULL(SUM(Value), 0) as SumValue\n" +
                    "   FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    "   WHERE Delivery_ServerID IN (SELECT ServerID\n" +
                    "                    FROM ${SQLiteDB.TABLE_Deliveries}\n" +
                    "                    WHERE User_ServerID = ${userID}\n" +
                    "                    AND IsTaken = 1   )\n" +
                    "       AND IFNULL(TypePay, 0) = 1   \n" +
                    "       AND IFNULL(IsPrepayed, 0) = 0\n" +
                    ") as d"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                result = cursor.getFloat(cursor.getColumnIndex("SumValue"))
            }

            cursor.close()

        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_sum_all_card_payments), ex.message)
            ex.printStackTrace()
        }

        return result
    }

    /**
     * Matches the local ID column, not ServerID. Errors are only printed, with no message shown,
     * and give false.
     */
    fun checkPaymentExist(rowId: Int): Boolean {
        var isExist = false

        try {
            val sql = "SELECT ID FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    "WHERE ID = $rowId LIMIT 1"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            // LIMIT 1 keeps the count at 0 or 1.
            isExist = cursor.count > 0

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return isExist
    }

    /**
     * Runs the same query as the card total but with TypePay 0. Because of IFNULL, rows whose
     * TypePay is NULL are counted here as cash. Prepaid rows and rows on deliveries that are not
     * taken are left out, as in the card total.
     */
    fun getSumOfCashPaymentsForReport(userID: Int): Float {
        var result = 0.0F

        try {
            val sql = "SELECT IFNULL(SUM(d.SumValue), 0) as SumValue\n" +
                    "FROM (\n" +
                    "   SELECT IFNULL(SUM(Value), 0) as SumValue\n" +
                    "   FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                    "   WHERE Delivery_ServerID IN (SELECT ServerID\n" +
                    "                    FROM ${SQLiteDB.TABLE_Deliveries}\n" +
                    "                    WHERE User_ServerID = ${userID}\n" +
                    "                    AND IsTaken = 1   )\n" +
                    "       AND IFNULL(TypePay, 0) = 0   \n" +
                    "       AND IFNULL(IsPrepayed, 0) = 0\n" +
                    ") as d"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                result = cursor.getFloat(cursor.getColumnIndex("SumValue"))
            }

            cursor.close()

        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_sum_all_cash_payments), ex.message)
            ex.printStackTrace()
        }

        return result
    }

    /**
     * Loads the row with the given local ID, or returns null when there is none. Only this loader
     * attaches PurchaseInformation conditionally: it does so when at least one card field is
     * non-empty. Otherwise purchaseInformation is left as a new DeliveryPayment has it. This
     * method has no try block, so query errors reach the caller.
     */
    fun getByRowID(rowID: Int): DeliveryPayment? {
        var item: DeliveryPayment? = null

        val sql = "SELECT IFNULL(ServerID, 0) ServerID,\n" +
                "         IFNULL(Value, 0) Value,\n" +
                "         IFNULL(TypePay, 0) TypePay,\n" +
                "         IFNULL(CardValue, '') CardValue,\n" +
                "         IFNULL(CardHolder, '') CardHolder,\n" +
                "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(IsPrepayed, 0) IsPrepayed,\n" +
                "         IFNULL(Delivery_ServerID, 0) DeliveryServerID\n" +
                "  FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                "  WHERE ID = $rowID"

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        // If several rows matched, each pass replaces item, so the last row read is returned.
        while (cursor.moveToNext()) {
            item = DeliveryPayment()
            item.run {
                this.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                this.docID = cursor.getInt(cursor.getColumnIndex("DeliveryServerID"))
                this.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                this.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                this.isPrepayed = cursor.getInt(cursor.getColumnIndex("IsPrepayed")) > 0

                val transactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
                val cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
                val cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))

                // IFNULL has already turned NULL card columns into empty strings, so this check
                // treats stored NULLs and empty strings alike.
                if (!Utils.nullOrEmpty(transactionID)
                    || !Utils.nullOrEmpty(cardHolder)
                    || !Utils.nullOrEmpty(cardValue)
                ) {

                    val purchaseInformation = PurchaseInformation()
                    purchaseInformation.cardHolder = cardHolder
                    purchaseInformation.transactionID = transactionID
                    purchaseInformation.cardValue = cardValue
                    this.purchaseInformation = purchaseInformation
                }
            }
        }

        cursor.close()

        return item
    }

    /**
     * rowID is matched against Delivery_ServerID, not the local ID. The list holds all payments of
     * that delivery, whatever their type or prepaid flag, in no set order since there is no ORDER
     * BY. An unknown delivery gives an empty list.
     */
    fun getListForRefund(rowID: Int): ArrayList<BasePayment> {
        val itemsList = ArrayList<BasePayment>()

        val sql = "SELECT IFNULL(ServerID, 0) ServerID,\n" +
                "       IFNULL(Value, 0) Value,\n" +
                "       IFNULL(TypePay, 0) TypePay,\n" +
                "       IFNULL(CardValue, '') CardValue,\n" +
                "       IFNULL(CardHolder, '') CardHolder,\n" +
                "       IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "       IFNULL(Delivery_ServerID, 0) DeliveryServerID,\n" +
                "       IFNULL(IsPrepayed, 0) IsPrepayed\n" +
                "FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                "WHERE Delivery_ServerID = $rowID"

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        while (cursor.moveToNext()) {
            val item = DeliveryPayment()
            item.run {
                this.docID = cursor.getInt(cursor.getColumnIndex("DeliveryServerID"))
                this.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                this.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                this.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                this.isPrepayed = cursor.getInt(cursor.getColumnIndex("IsPrepayed")) > 0

                // Every item gets a PurchaseInformation here, with empty strings for rows that
                // have no card data, unlike getByRowID.
                val purchaseInformation = PurchaseInformation()
                purchaseInformation.cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
                purchaseInformation.transactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
                purchaseInformation.cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
                this.purchaseInformation = purchaseInformation
            }

            itemsList.add(item)
        }

        cursor.close()

        return itemsList
    }

    /**
     * Uses the same mapping as getListForRefund, limited to payments of the delivery whose
     * ServerID is rowID that are card (TypePay 1) and not prepaid (IsPrepayed 0 or NULL). This is
     * the same type and prepaid filter as the card report, without its IsTaken and user
     * conditions.
     */
    fun getListPaidByCard(rowID: Int): ArrayList<BasePayment> {
        val itemsList = ArrayList<BasePayment>()

        val sql = "SELECT IFNULL(ServerID, 0) ServerID,\n" +
                "       IFNULL(Value, 0) Value,\n" +
                "       IFNULL(TypePay, 0) TypePay,\n" +
                "       IFNULL(CardValue, '') CardValue,\n" +
                "       IFNULL(CardHolder, '') CardHolder,\n" +
                "       IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "       IFNULL(Delivery_ServerID, 0) DeliveryServerID,\n" +
                "       IFNULL(IsPrepayed, 0) IsPrepayed\n" +
                "FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                "WHERE Delivery_ServerID = $rowID AND IFNULL(TypePay, 0) = 1 AND IFNULL(IsPrepayed, 0) = 0"

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        while (cursor.moveToNext()) {
            val item = DeliveryPayment()
            item.run {
                this.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                this.docID = cursor.getInt(cursor.getColumnIndex("DeliveryServerID"))
                this.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                this.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                this.isPrepayed = cursor.getInt(cursor.getColumnIndex("IsPrepayed")) > 0

                val purchaseInformation = PurchaseInformation()
                purchaseInformation.cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
                purchaseInformation.transactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
                purchaseInformation.cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
                this.purchaseInformation = purchaseInformation
            }

            itemsList.add(item)
        }

        cursor.close()

        return itemsList
    }

    /**
     * Returns the delivery's payments that have both a transaction ID and a card holder, whatever
     * their TypePay; CardValue may still be empty. ServerID is not selected, so serverID is never
     * set on these items.
     */
    fun getListForRefundWithTransactionData(rowID: Int): ArrayList<BasePayment> {
        val itemsList = ArrayList<BasePayment>()

        // NOT IFNULL(x, '') = '' rejects both NULL and empty values in one test. The fragments are
        // joined with leading spaces so the SQL words stay separated.
        val sql = "SELECT IFNULL(Value, 0) Value,\n" +
                "       IFNULL(TypePay, 0) TypePay,\n" +
                "       IFNULL(CardValue, '') CardValue,\n" +
                "       IFNULL(CardHolder, '') CardHolder,\n" +
                "       IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "       IFNULL(Delivery_ServerID, 0) DeliveryServerID,\n" +
                "       IFNULL(IsPrepayed, 0) IsPrepayed\n" +
                "FROM ${SQLiteDB.TABLE_DeliveryPayments}\n" +
                "WHERE Delivery_ServerID = $rowID" +
                "       AND NOT IFNULL(CardTransactionID, '') = ''" +
                "        AND NOT IFNULL(CardHolder, '') = '' "

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        while (cursor.moveToNext()) {
            val item = DeliveryPayment()
            item.run {
                this.docID = cursor.getInt(cursor.getColumnIndex("DeliveryServerID"))
                this.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
                this.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                this.isPrepayed = cursor.getInt(cursor.getColumnIndex("IsPrepayed")) > 0

                val purchaseInformation = PurchaseInformation()
                purchaseInformation.cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
                purchaseInformation.transactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
                purchaseInformation.cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
                this.purchaseInformation = purchaseInformation
            }

            itemsList.add(item)
        }

        cursor.close()

        return itemsList
    }
}
