/*
 * Saves snapshots of report totals for a user and reads them back as that user's history.
 * insertInDB stamps each row with Utils.getCurrentDateTime() and the id of Core.currentUser.
 * getListForCurrentUser instead takes the user id as an argument. The table stores order figures
 * under Seller* names for created orders, finished orders and cash and card sums. The read query
 * aliases them to Order* names, and the cursor reads use those aliases. So a column rename must be
 * changed in the insert, in the SELECT alias and in the getColumnIndex call together.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Report

class ReportLocalRepo {

    /**
     * Every figure is inlined as a quoted literal; the user id alone is unquoted. With no current
     * user, Kotlin string concatenation writes the text null, which SQLite stores as NULL.
     * getListForCurrentUser never returns such a row, because its User_ServerID = userID filter
     * cannot match NULL.
     */
    fun insertInDB(report: Report): Boolean {
        var result = false
        try {
            SQLiteDB.getInstance().execSQL(
                "INSERT INTO " + SQLiteDB.TABLE_Reports +
                        " \n(Date, \n" +
                        "QtyTakenDocs, \n" +
                        "QtyFinishedDocs, \n" +
                        "DeliverySumOfCash, \n" +
                        "DeliverySumOfCard, \n" +
                        "DeliveryRefundSumOfCash, \n" +
                        "DeliveryRefundSumOfCard, \n" +
                        "SellerQtyCreatedOrders, \n" +
                        "SellerQtyFinishedOrders, \n" +
                        "SellerSumOfCash, \n" +
                        "SellerSumOfCard, \n" +
                        "OrderRefundSumOfCash, \n" +
                        "OrderRefundSumOfCard, \n" +
                        "SumOfPrepayments, \n" +
                        "User_ServerID) \n VALUES( \n" +
                        "'" + Utils.getCurrentDateTime() + "', \n" +
                        "'" + report.deliveryQtyTakenDocs + "', \n" +
                        "'" + report.deliveryQtyFinishedDocs + "', \n" +
                        "'" + report.deliverySumOnCash + "', \n" +
                        "'" + report.deliverySumOnCard + "', \n" +
                        "'" + report.deliveryRefundSumOnCash + "', \n" +
                        "'" + report.deliveryRefundSumOnCard + "', \n" +
                        "'" + report.orderQtyCreatedDocs + "', \n" +
                        "'" + report.orderQtyFinishedDocs + "', \n" +
                        "'" + report.orderSumOnCash + "', \n" +
                        "'" + report.orderSumOnCard + "', \n" +
                        "'" + report.orderRefundSumOnCash + "', \n" +
                        "'" + report.orderRefundSumOnCard + "', \n" +
                        "'" + report.sumOfPrepayments + "', \n" +
                        "" + Core.currentUser?.serverID + " \n) "
            )
            // True only means the insert did not throw; the new row's id is not returned.
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_insert_delivery_report),
                "${e.message}"
            )
        }
        return result
    }

    /**
     * Returns the reports saved for userID, or the rows read so far if a read fails. Each row is
     * filled field by field from the aliased columns.
     */
    fun getListForCurrentUser(userID: Int): ArrayList<Report> {
        val list = ArrayList<Report>()
        try {
            // strftime rewrites the stored date as year-month-day hours:minutes:seconds. For text
            // it cannot parse, including the empty string substituted for NULL, it yields NULL
            // instead.
            val sql = "SELECT \n" +
                    "strftime('%Y-%m-%d %H:%M:%S', IFNULL(Date, '')) as Date, \n" + //0
                    "IFNULL(QtyTakenDocs, 0) as QtyTakenDocs, \n" + //1
                    "IFNULL(QtyFinishedDocs, 0) as QtyFinishedDocs, \n" + //2
                    "IFNULL(DeliverySumOfCash, 0) as DeliverySumOfCash, \n" + //3
                    "IFNULL(DeliverySumOfCard, 0) as DeliverySumOfCard, \n" + //4
                    "IFNULL(DeliveryRefundSumOfCash, 0) as DeliveryRefundSumOfCash, \n" + //5
                    "IFNULL(DeliveryRefundSumOfCard, 0) as DeliveryRefundSumOfCard, \n" + //6
                    "IFNULL(SellerQtyCreatedOrders, 0) as OrderQtyCreatedDocs, \n" + //7
                    "IFNULL(SellerQtyFinishedOrders, 0) as OrderQtyFinishedDocs, \n" + //8
                    "IFNULL(SellerSumOfCash, 0) as OrderSumOfCash, \n" + //9
                    "IFNULL(SellerSumOfCard, 0) as OrderSumOfCard, \n" + //10
                    "IFNULL(OrderRefundSumOfCash, 0) as OrderRefundSumOfCash, \n" + //11
                    "IFNULL(OrderRefundSumOfCard, 0) as OrderRefundSumOfCard, \n" + //12
                    "IFNULL(SumOfPrepayments, 0) as SumOfPrepayments, \n" + //13
                    "IFNULL(User_ServerID, 0) as User_ServerID \n" + //14
                    "FROM " + SQLiteDB.TABLE_Reports +
                    " \nWHERE User_ServerID = " + userID +
                    " \nORDER BY date(Date)"

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val report =  Report()
                // Reads the reformatted date text, which may be null when the stored value could
                // not be parsed.
                report.date = cursor.getString(cursor.getColumnIndex("Date"))
                report.deliveryQtyTakenDocs = cursor.getInt(cursor.getColumnIndex("QtyTakenDocs"))
                report.deliveryQtyFinishedDocs = cursor.getInt(cursor.getColumnIndex("QtyFinishedDocs"))
                report.deliverySumOnCash = cursor.getDouble(cursor.getColumnIndex("DeliverySumOfCash"))
                report.deliverySumOnCard = cursor.getDouble(cursor.getColumnIndex("DeliverySumOfCard"))
                report.deliveryRefundSumOnCash = cursor.getDouble(cursor.getColumnIndex("DeliveryRefundSumOfCash"))
                report.deliveryRefundSumOnCard = cursor.getDouble(cursor.getColumnIndex("DeliveryRefundSumOfCard"))
                // Read through the OrderQtyCreatedDocs alias defined in the query above, not the
                // stored SellerQtyCreatedOrders name.
                report.orderQtyCreatedDocs = cursor.getInt(cursor.getColumnIndex("OrderQtyCreatedDocs"))
                report.orderQtyFinishedDocs = cursor.getInt(cursor.getColumnIndex("OrderQtyFinishedDocs"))
                report.orderSumOnCash = cursor.getDouble(cursor.getColumnIndex("OrderSumOfCash"))
                report.orderSumOnCard = cursor.getDouble(cursor.getColumnIndex("OrderSumOfCard"))
                report.orderRefundSumOnCash = cursor.getDouble(cursor.getColumnIndex("OrderRefundSumOfCash"))
                report.orderRefundSumOnCard = cursor.getDouble(cursor.getColumnIndex("OrderRefundSumOfCard"))
                report.sumOfPrepayments = cursor.getDouble(cursor.getColumnIndex("SumOfPrepayments"))
                // Set from the argument rather than the selected User_ServerID column. The two are
                // equal because the query filters on userID.
                report.userServerID = userID
                list.add(report)
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
            // Unlike insertInDB, a failed read gives no Boolean; the caller sees only the shown
            // error and a possibly short list.
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_report_history),
                e.message
            )
        }
        return list
    }
}
