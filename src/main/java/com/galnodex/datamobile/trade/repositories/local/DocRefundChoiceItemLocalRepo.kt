/*
 * Works out, for a delivery or an order, which goods lines can still be refunded and how many such
 * lines there are, by running raw SQL on the shared SQLiteDB instance. Both methods build the same
 * netting query for each mode. The document's own detail rows with positive Qty are combined by
 * UNION ALL with the negated Qty of every refund detail linked to it, grouped by goods
 * characteristic and price, and kept only where the net sum stays above zero. getQtyForDoc only
 * counts those groups, while getAvailableForRefundList joins them to goods data and turns each one
 * into a DocRefundChoicedItem. Any failure is printed and shown through Utils.showError, and the
 * method returns its default result.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem

class DocRefundChoiceItemLocalRepo {
    /**
     * Returns a number of groups, not a quantity of goods. For example, one delivery line of 3
     * units at price 10 with a refund of 1 at the same price and SumOfSale nets to 2 and counts as
     * 1, while a refund of all 3 nets to 0 and drops out. Returns 0 on error.
     */
    fun getQtyForDoc(mode: DMEnums.DocRefundMode, docID: Int): Int {
        var out = 0
        try {
            var sql = ""

            // Delivery mode filters details by Delivery_ServerID, skips cancelled rows and also
            // groups by SumOfSale; refunds are found through DeliveryRefunds rows that point at
            // the same delivery. A refund row whose Price or SumOfSale differs from every delivery
            // row lands in its own group with a negative sum, and the outer Qty > 0 filter drops
            // it.
            if (mode == DMEnums.DocRefundMode.DELIVERY) {
                sql = "SELECT COUNT(*) AS Qty \nFROM (\n    SELECT MAX(ID) as ID,\n          SUM(Qty) AS Qty,\n          MAX(Price) AS Price,\n          MAX(SumOfSale) AS SumOfSale,\n          MAX(NDS) AS NDS,\n          MAX(ServerID) AS ServerID,\n          MAX(ArtChar_ServerID) AS ArtChar_ServerID\n      FROM (\n          SELECT ID,\n              Qty,\n              Price,\n              SumOfSale,\n              NDS,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_DeliveryDetails +
                        "\n          WHERE Qty > 0        \n          AND Delivery_ServerID = " + docID +
                        "\n          AND IFNULL(IsCanceled, 0) = 0\n          UNION ALL\n          SELECT ID,\n              -Qty,\n              Price,\n              SumOfSale,\n              0,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_DeliveryRefundDetails +
                        "\n          WHERE DeliveryRefund_ID IN (SELECT ID \n                                      FROM " +
                        SQLiteDB.TABLE_DeliveryRefunds +
                        " \n                                      WHERE Delivery_ServerID = " + docID +
                        ")\n      ) as d\n      GROUP BY d.ArtChar_ServerID, d.Price, d.SumOfSale\n) as dd\nWHERE Qty > 0"
            } else {
                // Order mode keys details by Order_ID and groups only by ArtChar_ServerID and
                // Price, so order lines with the same goods and price merge into one group.
                sql = "SELECT COUNT(*) AS Qty \nFROM (\n    SELECT MAX(ID) as ID,\n          SUM(Qty) AS Qty,\n          MAX(Price) AS Price,\n          MAX(ServerID) AS ServerID,\n          MAX(ArtChar_ServerID) AS ArtChar_ServerID\n      FROM (\n          SELECT ID,\n              Qty,\n              Price,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_OrderDetails + "\n          WHERE Qty > 0        \n               AND Order_ID = " +
                        docID +
                        "\n          UNION ALL\n          SELECT ID,\n              -Qty,\n              Price,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_OrderRefundDetails +
                        "\n          WHERE OrderRefund_ID IN (SELECT ID \n                                      FROM " +
                        SQLiteDB.TABLE_OrderRefunds + " \n                                      WHERE Order_ID = " + docID +
                        ")\n      ) as d\n      GROUP BY d.ArtChar_ServerID, d.Price \n) as dd\nWHERE Qty > 0"
            }

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            // COUNT(*) yields a single row, so the loop reads it once.
            while (cursor.moveToNext()) {
                out = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_items),
                ex.message
            )
        }
        return out
    }

    /**
     * Lists each goods line of the document that can still be refunded, with its net remaining
     * quantity; an empty list means either nothing is left to refund or the query failed.
     */
    fun getAvailableForRefundList(
        mode: DMEnums.DocRefundMode, docId: Int
    ): ArrayList<DocRefundChoicedItem> {
        val out = ArrayList<DocRefundChoicedItem>()
        try {
            var sql = ""
            if (mode == DMEnums.DocRefundMode.DELIVERY) {
                // Same netting as the delivery branch of getQtyForDoc, also carrying
                // PercentOfSale. Refund rows contribute 0 for NDS, so MAX(NDS) keeps the delivery
                // row's rate whenever that rate is not negative. The INNER JOIN drops groups whose
                // ArtChar_ServerID has no ArtChars row, and the LEFT JOIN lets IsMarked fall back
                // to 0 when the Arts row is missing.
                sql = "SELECT IFNULL(dd.ID, 0) AS RowID,\n       IFNULL(dd.ServerID, 0) as ServerID,\n       IFNULL(dd.Qty, 0) as Qty,\n       IFNULL(dd.Price, 0) as Price,\n       IFNULL(dd.SumOfSale, 0) as SumOfSale,\n       IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n       IFNULL(dd.NDS, 0) as NDS,\n       IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n       IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n       IFNULL(a.IsMarked, 0) AS IsMarked,\n       IFNULL(ac.Name, '') AS Name\nFROM (\n    SELECT MAX(ID) as ID,\n          SUM(Qty) AS Qty,\n          MAX(Price) AS Price,\n          MAX(SumOfSale) AS SumOfSale,\n          MAX(PercentOfSale) AS PercentOfSale,\n          MAX(NDS) AS NDS,\n          MAX(ServerID) AS ServerID,\n          MAX(ArtChar_ServerID) AS ArtChar_ServerID\n      FROM (\n          SELECT ID,\n              Qty,\n              Price,\n              SumOfSale,\n              PercentOfSale,\n              NDS,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_DeliveryDetails +
                        "\n          WHERE Qty > 0        \n          AND Delivery_ServerID = " + docId +
                        "\n          AND IFNULL(IsCanceled, 0) = 0\n          UNION ALL\n          SELECT ID,\n              -Qty,\n              Price,\n              SumOfSale,\n              PercentOfSale,\n              0,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_DeliveryRefundDetails +
                        "\n          WHERE DeliveryRefund_ID IN (SELECT ID \n                                      FROM " +
                        SQLiteDB.TABLE_DeliveryRefunds +
                        " \n                                      WHERE Delivery_ServerID = " + docId +
                        ")\n      ) as d\n      GROUP BY d.ArtChar_ServerID, d.Price, d.SumOfSale\n) as dd\nINNER JOIN " +
                        SQLiteDB.TABLE_ArtChars + " AS ac ON dd.ArtChar_ServerID = ac.ServerID\nLEFT JOIN " +
                        SQLiteDB.TABLE_Arts + " AS a ON ac.Art_ServerID = a.ServerID\nWHERE Qty > 0"
            } else {
                // Order mode has no SumOfSale or PercentOfSale columns and takes NDS from the
                // ArtChars row rather than from the detail rows.
                sql = "SELECT IFNULL(dd.ID, 0) AS RowID,\n       IFNULL(dd.ServerID, 0) as ServerID,\n       IFNULL(dd.Qty, 0) as Qty,\n       IFNULL(dd.Price, 0) as Price,\n       IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n       IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n       IFNULL(ac.Name, '') AS Name,\n       IFNULL(a.IsMarked, 0) AS IsMarked,\n       IFNULL(ac.NDS, '') AS NDS\nFROM (\n    SELECT MAX(ID) as ID,\n          SUM(Qty) AS Qty,\n          MAX(Price) AS Price,\n          MAX(ServerID) AS ServerID,\n          MAX(ArtChar_ServerID) AS ArtChar_ServerID\n      FROM (\n          SELECT ID,\n              Qty,\n              Price,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_OrderDetails + "\n          WHERE Qty > 0        \n               AND Order_ID = " +
                        docId +
                        "\n          UNION ALL\n          SELECT ID,\n              -Qty,\n              Price,\n              ServerID,\n              ArtChar_ServerID\n          FROM " +
                        SQLiteDB.TABLE_OrderRefundDetails +
                        "\n          WHERE OrderRefund_ID IN (SELECT ID \n                                      FROM " +
                        SQLiteDB.TABLE_OrderRefunds + " \n                                      WHERE Order_ID = " + docId +
                        ")\n      ) as d\n      GROUP BY d.ArtChar_ServerID, d.Price \n) as dd\nINNER JOIN " +
                        SQLiteDB.TABLE_ArtChars + " AS ac ON dd.ArtChar_ServerID = ac.ServerID\nLEFT JOIN " +
                        SQLiteDB.TABLE_Arts + " AS a ON ac.Art_ServerID = a.ServerID\nWHERE Qty > 0"
            }

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val item = DocRefundChoicedItem()
                // Qty is the net amount: the shipped quantity minus everything already refunded
                // for that group.
                item.qty = cursor.getDouble(cursor.getColumnIndex("Qty"))
                item.price = cursor.getDouble(cursor.getColumnIndex("Price"))
                item.artChar.artServerID = cursor.getInt(cursor.getColumnIndex("ArtServerID"))
                item.artChar.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
                item.artChar.name = cursor.getString(cursor.getColumnIndex("Name"))
                item.artChar.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
                item.nds = cursor.getDouble(cursor.getColumnIndex("NDS"))
                item.marked = cursor.getInt(cursor.getColumnIndex("IsMarked"))
                // Only the delivery query selects SumOfSale and PercentOfSale, so they are read
                // only in this branch. PercentOfSale is also guarded by getColumnIndex, which
                // returns -1 for an absent column and leaves the item's default in place.
                if (mode == DMEnums.DocRefundMode.DELIVERY) {
                    item.sumOfSale = cursor.getDouble(cursor.getColumnIndex("SumOfSale"))
                    if (cursor.getColumnIndex("PercentOfSale") != -1) {
                        item.percentOfSale =
                            cursor.getDouble(cursor.getColumnIndex("PercentOfSale"))
                    }

                    item.artChar.nds =
                        DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
                    item.nds = cursor.getDouble(cursor.getColumnIndex("NDS"))
                }
                // Set to docId in both modes, so for an order this field holds the Order_ID.
                item.deliveryServerID = docId
                out.add(item)
            }

            cursor.close()

        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_items),
                ex.message
            )
        }
        return out
    }
}
