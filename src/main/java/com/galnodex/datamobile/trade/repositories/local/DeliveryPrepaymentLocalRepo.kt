/*
 * Stores and reads delivery prepayments per user through the shared SQLiteDB instance. It offers
 * one insert, a list of date and amount pairs, and a total amount, with the reads matching rows by
 * User_ServerID. Every method catches exceptions, shows a message from string resources and
 * returns false, the items gathered so far, or 0.0.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryPrepayment

import java.util.ArrayList

/**
 * Репозиторий для локального хранения объектов DeliveryPrepayment.
 */
class DeliveryPrepaymentLocalRepo {

    /**
     * All three values, including the user ID, are written as quoted text literals; date is
     * inserted in its string form. Returns true once execSQL completes without throwing.
     */
    fun insertInDB(prepayment: DeliveryPrepayment): Boolean {

        try {
            SQLiteDB.getInstance().execSQL(
                "INSERT INTO ${SQLiteDB.TABLE_DeliveryPrepayments} \r\n" +
                        " (Date, Value, User_ServerID) \n" +
                        " VALUES(" +
                        " \n'${prepayment.date}'," +
                        " \n'${prepayment.value}'," +
                        " \n'${prepayment.userID}' \n) "
            );

            return true;
        } catch (ex: Exception) {
            ex.printStackTrace();

            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_insert_delivery_prepayment),
                "" + ex.message
            );
        }

        return false
    }

    /**
     * Only Date and Value are read, so other fields of each DeliveryPrepayment keep their initial
     * values. A NULL Value comes back as an empty string through IFNULL and is then read with
     * getDouble.
     */
    fun getListForCurrentUser(userID: Int): ArrayList<DeliveryPrepayment> {
        val itemsList = ArrayList<DeliveryPrepayment>()

        try {
            val sql = "SELECT \n" +
                    "IFNULL(Date, '') as Date, \n" +
                    "IFNULL(Value, '') as Value \n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryPrepayments} \n" +
                    "WHERE User_ServerID = " + userID

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val item = DeliveryPrepayment()
                item.run {
                    this.date = cursor.getString(cursor.getColumnIndex("Date"))
                    this.value = cursor.getDouble(cursor.getColumnIndex("Value"))
                }

                itemsList.add(item)
            }

            cursor.close()
        } catch (ex: Exception) {
            // If a failure happens partway through the rows, the items already added are still
            // returned.
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_prepayments),
                ex.message
            )
        }

        return itemsList
    }

    /**
     * SUM with IFNULL returns one row even for a user with no prepayments, giving 0. The 0.0 start
     * value is returned only when an error occurs.
     */
    fun getSumPrepayments(userID: Int): Double {
        var sumVal: Double = 0.0
        try {
            val sql = "SELECT \n" +
                    "IFNULL(SUM(Value), 0) as SumValue \n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryPrepayments} \n" +
                    "WHERE User_ServerID = $userID"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                sumVal = cursor.getDouble(cursor.getColumnIndex("SumValue"));
            }

            cursor.close()

        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_sum_delivery_prepayments),
                ex.message
            )
            ex.printStackTrace()
        }

        return sumVal;
    }

}
