/*
 * Stores and reads refund payment rows in the delivery refund payments table through the shared
 * SQLiteDB instance, turning them into payment objects with optional card details. Writes insert
 * rows tied to a refund by DeliveryRefund_ID, update them by ServerID and delete them by refund;
 * reads fetch one row by RowID, list unprepaid card payments of a refund, list delivery card
 * payments a refund has not yet matched, and total cash or card amounts for a report. Reads wrap
 * columns in IFNULL, so NULL card fields arrive as empty strings and NULL flags as 0. Most methods
 * catch exceptions, show an error and return a neutral value.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BasePayment
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation

class DeliveryRefundPaymentLocalRepo {
    /**
     * Inserts one row without setting IsPrepayed; the readers' IFNULL turns a NULL there into 0,
     * so a fresh row counts as not prepaid. Value is written as a quoted literal, e.g. 12.5
     * becomes '12.5'. There is no catch, so a failing execSQL throws to the caller, and true is
     * returned whenever it completes.
     */
    fun insertInDB(payment: DeliveryRefundPayment): Boolean {
        // Card fields are bound as arguments so quotes in them cannot break the statement
        SQLiteDB.getInstance().execSQL("" +
                "INSERT INTO ${SQLiteDB.TABLE_DeliveryRefundPayments}\n" +
                "(ServerID, Value, TypePay, CardValue, CardHolder, CardTransactionID, DeliveryRefund_ID) VALUES \n" +
                "(${payment.serverID},'${payment.value}',${payment.typePay}," +
                "?," +
                "?," +
                "?,${payment.docID})",
                arrayOf<Any>(
                    payment.purchaseInformation?.cardValue ?: "",
                    payment.purchaseInformation?.cardHolder ?: "",
                    payment.purchaseInformation?.transactionID ?: ""))
        return true
    }

    /**
     * Matches rows by ServerID, not RowID, so every row sharing that server id receives the same
     * values; ServerID and DeliveryRefund_ID are left unchanged. Returns false after showing an
     * error if execSQL throws.
     */
    fun updateDB(deliveryRefundPayment: DeliveryRefundPayment): Boolean {
        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_DeliveryRefundPayments}
                |SET
                |   Value = '${deliveryRefundPayment.value}', 
                |   TypePay = ${deliveryRefundPayment.typePay}, 
                |   IsPrepayed = ${if (deliveryRefundPayment.isPrepayed) 1 else 0}, 
                |   CardValue = ?, 
                |   CardHolder = ?, 
                |   CardTransactionID = ? 
                |WHERE ServerID = ${deliveryRefundPayment.serverID}
                """.trimMargin()
            // The bound values must stay in the order of the placeholders: CardValue, CardHolder,
            // then CardTransactionID.
            SQLiteDB.getInstance().execSQL(sql, arrayOf<Any>(
                deliveryRefundPayment.purchaseInformation?.cardValue ?: "",
                deliveryRefundPayment.purchaseInformation?.cardHolder ?: "",
                deliveryRefundPayment.purchaseInformation?.transactionID ?: ""))
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_payment), ex.message)
            return false
        }
    }

    /**
     * COUNT(*) yields one row even when nothing matches, so an unknown id gives 0; a failing query
     * also gives 0 after the error is shown, so callers cannot tell the two cases apart.
     */
    fun getCountInDB_ByServerID(serverID: Int): Int {
        try {
            val sqlQuery = " SELECT COUNT(*) as Qty\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryRefundPayments}\n" +
                    " WHERE ServerID = $serverID"
            val cursor = SQLiteDB.getInstance().rawQuery(sqlQuery, null)
            var qty = 0
            while (cursor.moveToNext()) {
                qty = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            return qty
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_refund_items), ex.message)
            return 0
        }
    }

    /**
     * Looks up the row by SQLite's RowID and returns null when none exists. Card details are
     * attached when at least one of the three card fields is non-empty: a row with only CardHolder
     * set yields PurchaseInformation with an empty transaction id and card value. The list readers
     * below are stricter and need all three.
     */
    fun getByRowID(rowID: Int): DeliveryRefundPayment? {
        val sql = "" +
                "  SELECT IFNULL(ServerID, 0) ServerID,\n" +
                "         IFNULL(Value, 0) Value,\n" +
                "         IFNULL(TypePay, 0) TypePay,\n" +
                "         IFNULL(CardValue, '') CardValue,\n" +
                "         IFNULL(CardHolder, '') CardHolder,\n" +
                "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(IsPrepayed, 0) IsPrepayed,\n" +
                "         IFNULL(DeliveryRefund_ID, 0) DeliveryRefundID\n" +
                "  FROM ${SQLiteDB.TABLE_DeliveryRefundPayments}\n" +
                "  WHERE RowID = $rowID"

        var result: DeliveryRefundPayment? = null
        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        while (cursor.moveToNext()) {
            result = DeliveryRefundPayment()
            result.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            result.isPrepayed = cursor.getInt(cursor.getColumnIndex("IsPrepayed")) != 0
            result.docID = cursor.getInt(cursor.getColumnIndex("DeliveryRefundID"))
            result.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
            result.value = cursor.getDouble(cursor.getColumnIndex("Value"))

            val cardTransactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
            val cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
            val cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
            if (!(Utils.nullOrEmpty(cardTransactionID) && Utils.nullOrEmpty(cardHolder) && Utils.nullOrEmpty(cardValue))) {
                result.purchaseInformation = PurchaseInformation(
                    cardHolder = cardHolder,
                    transactionID = cardTransactionID,
                    cardValue = cardValue)
            }
        }

        cursor.close()
        return result
    }

    /**
     * Lists unprepaid card payments (TypePay 1, IsPrepayed 0 or NULL) of one refund, filtering on
     * the DeliveryRefundID result alias, which SQLite resolves to DeliveryRefund_ID. Card details
     * are attached only when all three card fields are non-empty. Returns an empty list when
     * nothing matches.
     */
    fun getListRefundPaymentsByCard(rowID: Int): java.util.ArrayList<BasePayment> {
        val result = java.util.ArrayList<BasePayment>()
        val sql = "" +
                "  SELECT IFNULL(ServerID, 0) ServerID,\n" +
                "         IFNULL(Value, 0) Value,\n" +
                "         IFNULL(TypePay, 0) TypePay,\n" +
                "         IFNULL(CardValue, '') CardValue,\n" +
                "         IFNULL(CardHolder, '') CardHolder,\n" +
                "         IFNULL(CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(IsPrepayed, 0) IsPrepayed,\n" +
                "         IFNULL(DeliveryRefund_ID, 0) DeliveryRefundID\n" +
                "  FROM ${SQLiteDB.TABLE_DeliveryRefundPayments}\n" +
                "  WHERE DeliveryRefundID = $rowID AND IFNULL(TypePay, 0) = 1 AND IFNULL(IsPrepayed, 0) = 0"

        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val payment = DeliveryRefundPayment()
            payment.docID = cursor.getInt(cursor.getColumnIndex("DeliveryRefundID"))
            payment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
            payment.value = cursor.getDouble(cursor.getColumnIndex("Value"))

            val cardTransactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
            val cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
            val cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
            if (!Utils.nullOrEmpty(cardTransactionID) && !Utils.nullOrEmpty(cardHolder) && !Utils.nullOrEmpty(cardValue)) {
                payment.purchaseInformation = PurchaseInformation(
                    cardHolder = cardHolder,
                    transactionID = cardTransactionID,
                    cardValue = cardValue
                )
            }

            result.add(payment)
        }

        cursor.close()
        return result
    }

    /**
     * Finds a delivery's unprepaid card payments that refund refund_id has not yet recorded. The
     * LEFT JOIN pairs each delivery payment with refund payments of equal Value, CardValue and
     * CardHolder, and drp.Value IS NULL keeps only those with no partner. Example: delivery card
     * payments of 100 and 50 on one card, refund already holding 100, so only the 50 is returned.
     * A NULL CardValue or CardHolder on either side never compares equal, so such a payment is
     * always listed. rowID is compared with Delivery_ServerID through its alias.
     */
    fun getListToRefund(rowID: Int, refund_id: Int): java.util.ArrayList<BasePayment> {
        val result = java.util.ArrayList<BasePayment>()
        val sql = "" +
                "  SELECT IFNULL(dp.ServerID, 0) ServerID,\n" +
                "         IFNULL(dp.Value, 0) Value,\n" +
                "         IFNULL(dp.TypePay, 0) TypePay,\n" +
                "         IFNULL(dp.CardValue, '') CardValue,\n" +
                "         IFNULL(dp.CardHolder, '') CardHolder,\n" +
                "         IFNULL(dp.CardTransactionID, '') CardTransactionID,\n" +
                "         IFNULL(dp.IsPrepayed, 0) IsPrepayed,\n" +
                "         IFNULL(dp.Delivery_ServerID, 0) DeliveryServerID\n" +
                "  FROM ${SQLiteDB.TABLE_DeliveryPayments} AS dp \n" +
                "  LEFT JOIN ${SQLiteDB.TABLE_DeliveryRefundPayments} AS drp \n" +
                "  ON drp.DeliveryRefund_ID = $refund_id AND dp.Value = drp.Value AND dp.CardValue = drp.CardValue AND dp.CardHolder = drp.CardHolder\n" +
                "  WHERE DeliveryServerID = $rowID AND IFNULL(dp.TypePay, 0) = 1 AND \n IFNULL(dp.IsPrepayed, 0) = 0 AND drp.Value IS NULL"

        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val payment = DeliveryPayment()
            // docID holds the delivery's server id here, unlike the other readers where it is the
            // refund id.
            payment.docID = cursor.getInt(cursor.getColumnIndex("DeliveryServerID"))
            payment.typePay = cursor.getInt(cursor.getColumnIndex("TypePay"))
            payment.value = cursor.getDouble(cursor.getColumnIndex("Value"))

            val cardTransactionID = cursor.getString(cursor.getColumnIndex("CardTransactionID"))
            val cardHolder = cursor.getString(cursor.getColumnIndex("CardHolder"))
            val cardValue = cursor.getString(cursor.getColumnIndex("CardValue"))
            if (!Utils.nullOrEmpty(cardTransactionID) && !Utils.nullOrEmpty(cardHolder) && !Utils.nullOrEmpty(cardValue)) {
                payment.purchaseInformation = PurchaseInformation(
                    cardHolder = cardHolder,
                    transactionID = cardTransactionID,
                    cardValue = cardValue
                )
            }

            result.add(payment)
        }

        cursor.close()
        return result
    }

    /**
     * Totals card refund payments (TypePay 1, not prepaid) over the user's refunds with IsTaken =
     * 1. The inner SUM gives one row, NULL when nothing matches, and both IFNULLs turn that into
     * 0, so the loop reads a single value. Failures show an error and return 0.
     */
    fun getSumOfCardPaymentsForReport(userID: Int): Float {
        try {
            val sqlQuery = "SELECT IFNULL(SUM(d.SumValue), 0) as SumValue\n" +
                    "FROM (\n" +
                    "   SELECT IFNULL(SUM(Value), 0) as SumValue\n" +
                    "   FROM ${SQLiteDB.TABLE_DeliveryRefundPayments}\n" +
                    "   WHERE DeliveryRefund_ID IN (SELECT ID\n" +
                    "                    FROM ${SQLiteDB.TABLE_DeliveryRefunds}\n" +
                    "                    WHERE User_ServerID = $userID\n" +
                    "                    AND IsTaken = 1   )\n" +
                    "       AND IFNULL(TypePay, 0) = 1   \n" +
                    "       AND IFNULL(IsPrepayed, 0) = 0\n" +
                    ") as d"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sqlQuery, null)
            var sum = 0f
            while (cursor.moveToNext()) {
                sum = cursor.getFloat(cursor.getColumnIndex("SumValue"))
            }
            cursor.close()
            return sum

        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_sum_all_card_payments), ex.message)
            ex.printStackTrace()
            return 0F
        }
    }

    /**
     * Same query as the card total but with TypePay 0, so the two methods split unprepaid payments
     * by type; e.g. taken refund payments of 30 cash and 70 card give 30 here and 70 from the card
     * total.
     */
    fun getSumOfCashPaymentsForReport(userID: Int): Float {
        try {
            val sqlQuery = "SELECT IFNULL(SUM(d.SumValue), 0) as SumValue\n" +
                    "FROM (\n" +
                    "   SELECT IFNULL(SUM(Value), 0) as SumValue\n" +
                    "   FROM ${SQLiteDB.TABLE_DeliveryRefundPayments}\n" +
                    "   WHERE DeliveryRefund_ID IN (SELECT ID\n" +
                    "                    FROM ${SQLiteDB.TABLE_DeliveryRefunds}\n" +
                    "                    WHERE User_ServerID = $userID\n" +
                    "                    AND IsTaken = 1   )\n" +
                    "       AND IFNULL(TypePay, 0) = 0   \n" +
                    "       AND IFNULL(IsPrepayed, 0) = 0\n" +
                    ") as d"
            val cursor: Cursor = SQLiteDB.getInstance().rawQuery(sqlQuery, null)
            var sum = 0f
            while (cursor.moveToNext()) {
                sum = cursor.getFloat(cursor.getColumnIndex("SumValue"))
            }
            cursor.close()
            return sum

        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_sum_all_cash_payments), ex.message)
            ex.printStackTrace()
            return 0F
        }
    }

    /**
     * Удалить по DeliveryRefundRowId.
     * Удаляет все оплаты по данному возврату накладной
     *
     * @param deliveryRefundRowId RowId уникальный для устройства идентификатор накладной.
     *
     * @return true - удалось, false - не удалось.
     */
    fun deleteByDeliveryRefundRowId(deliveryRefundRowId: Int): Boolean {
        return try {
            val sql = """
                |DELETE
                |FROM
                |   ${SQLiteDB.TABLE_DeliveryRefundPayments}
                |WHERE
                |   DeliveryRefund_ID = $deliveryRefundRowId
            """.trimMargin()
            // DeliveryRefund_ID is the column insertInDB fills from docID, so this removes every
            // row written for that refund; deleting no rows is not an error and still returns
            // true.
            SQLiteDB.getInstance().execSQL(sql)

            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_payment), ex.message)
            false
        }
    }
}
