/*
 * Builds the delivery report lines for the current user: one row per article characteristic per
 * delivery, with the quantities summed. Three sources are stacked with UNION ALL. The first is
 * detail lines of deliveries that are taken but not yet unloaded. The second is only the canceled
 * detail lines of deliveries that are taken and already unloaded. The third is refund detail
 * lines, joined back to their delivery for its number. The combined rows are joined to ArtChars
 * for the name and grouped, so a delivery 7 holding art char 3 with qty 2 in its details and 1 in
 * a refund gives one line with qty 3.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ReportDetail

class ReportDetailLocalRepo {

    fun getDeliveryReportDetails(): ArrayList<ReportDetail> {
        val list = ArrayList<ReportDetail>()
        try {
            // Core.currentUser?.serverID is pasted into the SQL text. With no current user it
            // becomes User_ServerID = null, which no row satisfies, so the list comes back empty.
            // The inner join on ArtChars drops lines whose art char has no row there.
            val sql = StringBuilder()
                .append("""SELECT IFNULL(SUM(d.Qty), 0) AS Qty,
      IFNULL(ac.Name, '') AS ArtCharName,
      IFNULL(d.ArtCharServerID, 0)  AS ArtCharServerID,
      IFNULL(d.DeliveryNumber, 0)  AS DeliveryNumber,
      IFNULL(d.DeliveryServerID, 0)  AS DeliveryServerID
FROM (
      SELECT d.Number AS DeliveryNumber,
              d.ServerID AS DeliveryServerID,
              dd.Qty,
              dd.ArtChar_ServerID AS ArtCharServerID
      FROM """)
                .append(SQLiteDB.TABLE_Deliveries+""" AS d
      INNER JOIN  (SELECT Qty,
                          ArtChar_ServerID,
                          Delivery_ServerID
                  FROM """+SQLiteDB.TABLE_DeliveryDetails+""") AS dd 
                  ON d.ServerID = dd.Delivery_ServerID
      WHERE User_ServerID = ${Core.currentUser?.serverID} 
              AND IFNULL(IsTaken, 0) = 1 
              AND IFNULL(IsUnloaded, 0) = 0
      UNION ALL
      SELECT d.Number AS DeliveryNumber,
              d.ServerID AS DeliveryServerID,
              dd.Qty,
              dd.ArtChar_ServerID AS ArtCharServerID
      FROM """).append(SQLiteDB.TABLE_Deliveries+""" AS d
      INNER JOIN  (SELECT Qty,
                        ArtChar_ServerID,
                        Delivery_ServerID
                FROM  """+SQLiteDB.TABLE_DeliveryDetails+"""
                WHERE IFNULL(IsCanceled, 0) = 1) AS dd 
                ON d.ServerID = dd.Delivery_ServerID
      WHERE User_ServerID = ${Core.currentUser?.serverID} 
           AND IFNULL(IsTaken, 0) = 1 
           AND IFNULL(IsUnloaded, 0) = 1
      UNION ALL
      SELECT d.Number AS DeliveryNumber,
             dr.Delivery_ServerID AS DeliveryServerID,
             drd.Qty,
             drd.ArtChar_ServerID AS ArtCharServerID
      FROM """)
                .append(SQLiteDB.TABLE_DeliveryRefunds+""" AS dr
      INNER JOIN  (SELECT Qty,
                        ArtChar_ServerID,
                        DeliveryRefund_ID
                FROM  """+SQLiteDB.TABLE_DeliveryRefundDetails+""") AS drd 
                ON dr.ID = drd.DeliveryRefund_ID
      INNER JOIN  (SELECT ServerID, Number FROM  """+SQLiteDB.TABLE_Deliveries+""") AS d 
                ON d.ServerID = dr.Delivery_ServerID
      WHERE User_ServerID = ${Core.currentUser?.serverID}
)""").append(""" AS d 
INNER JOIN """+SQLiteDB.TABLE_ArtChars+""" AS ac ON d.ArtCharServerID = ac.ServerID
GROUP BY ArtCharServerID, DeliveryServerID""")
                .toString()

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val reportOrderDetail =  ReportDetail()
                // Refund quantities are added, not subtracted, because all three sources feed the
                // same SUM.
                reportOrderDetail.qty = cursor.getDouble(cursor.getColumnIndex("Qty"))
                reportOrderDetail.delivery.serverID = cursor.getInt(cursor.getColumnIndex("DeliveryServerID"))
                // The number is read as text, so the IFNULL default of 0 arrives as "0".
                reportOrderDetail.delivery.number = cursor.getString(cursor.getColumnIndex("DeliveryNumber"))
                reportOrderDetail.artChar.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
                reportOrderDetail.artChar.name = cursor.getString(cursor.getColumnIndex("ArtCharName"))
                list.add(reportOrderDetail)
            }
            cursor.close()

        } catch (e: Exception) {
            // Unlike the other repositories, the exception is not printed. The lines read before
            // the failure are still returned.
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_report_items), e.message)
        }
        return list
    }
}
