/*
 * Reads and writes rows of the refund-detail barcode table in the local SQLite database through
 * the shared SQLiteDB instance, building each statement as an interpolated SQL string. Writes
 * return true on success. On failure they report the exception through Utils.showError and return
 * false, so callers branch on the Boolean instead of catching. insertOrUpdate counts matching rows
 * first and then delegates to updateInDbByServerId or insertInDB. insertInDB writes the new row's
 * autoincrement ID back into the object, so a later updateServerId or deleteFromDbByRowId can
 * target that row. Reads map each cursor row through readFromCursor or readDocScanFromCursor, and
 * getList folds all barcode rows of one refund detail into a single item.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.toSqlNotNull
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem

/**
 * Holds no fields. Every method fetches SQLiteDB.getInstance() for each call, so no state is
 * shared between calls on one instance.
 */
class DeliveryRefundDetailsBarcodeLocalRepo {

    /**
     * The ID column is left out of the column list, so the database assigns it. On success that
     * assigned ID is stored in innerID, which updateServerId and deleteFromDbByRowId later match
     * on.
     */
    fun insertInDB(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode): Boolean {
        return try {
            val script =
                """
                |INSERT INTO ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes} 
                |   (DeliveryRefundDetails_ID, ServerID, ArtChar_ID, BarcodeRaw, BarcodeFull, BarcodeKiz, BarcodeGs1)  
                |VALUES (
                |   ${deliveryRefundDetailsBarcode.deliveryRefundDetailsId},
                |   ${deliveryRefundDetailsBarcode.serverID},
                |   ${deliveryRefundDetailsBarcode.artCharId},
                |   ${deliveryRefundDetailsBarcode.barcodeRaw.toSqlNotNull()},
                |   ${deliveryRefundDetailsBarcode.barcodeFull.toSqlNotNull()},
                |   ${deliveryRefundDetailsBarcode.barcodeKiz.toSqlNotNull()},
                |   ${deliveryRefundDetailsBarcode.barcodeGs1.toSqlNotNull()}
                |)
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(script)
            // The ID is read back directly after the insert, so it belongs to the row just
            // written. Another insert into this table in between would make the lookup return that
            // other row's ID instead.
            deliveryRefundDetailsBarcode.innerID =
                SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryRefundDetailBarcodes)

            true
        } catch (ex: Exception) {
            // Any failure, whether in the insert or in the ID lookup, lands here before innerID is
            // assigned, so the object keeps its previous innerID and the caller gets false.
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_insert_refund_item),
                ex.message
            )

            false
        }
    }

    /**
     * Keyed on the pair of detail ID and BarcodeFull, so rescanning the same full barcode for the
     * same detail rewrites that row instead of adding another. Example: detail 7 already holds
     * BarcodeFull X, so a call with detail 7 and X counts 1 and takes the update path. A call with
     * detail 8 and X counts 0 and inserts.
     */
    fun insertOrUpdate(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode): Boolean {
        val checkScript =
            """
            |SELECT COUNT(DeliveryRefundDetails_ID) AS Qty  
            |FROM ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes} 
            |WHERE DeliveryRefundDetails_ID = ${deliveryRefundDetailsBarcode.deliveryRefundDetailsId} 
            |   AND BarcodeFull = ${deliveryRefundDetailsBarcode.barcodeFull.toSqlNotNull()}
            """.trimMargin()

        var barcodesCount = 0
        // This check query sits outside any try, so a failure here propagates to the caller
        // instead of returning false as the other write paths do.
        SQLiteDB.getInstance().rawQuery(checkScript, null).use {
            while (it.moveToNext()) {
                // COUNT yields a single row, so the loop body runs once and barcodesCount ends up
                // holding the number of matching rows.
                barcodesCount = it.getInt(it.getColumnIndex("Qty"))
            }
        }

        // The row is updated when any barcode row already has this detail ID and BarcodeFull. The
        // update below matches on DeliveryRefundDetails_ID and BarcodeFull, so it sets the barcode
        // columns of only the matching rows of that detail.
        return if (barcodesCount > 0)
            updateInDbByServerId(deliveryRefundDetailsBarcode)
        else
            insertInDB(deliveryRefundDetailsBarcode)
    }

    /**
     * Matches rows by detail ID and BarcodeFull, not by ServerID. ServerID and ArtChar_ID are left
     * unchanged; only the four barcode columns are rewritten.
     */
    fun updateInDbByServerId(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode): Boolean {
        return try {
            val script =
                """
                |UPDATE ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes}
                |SET 
                |   BarcodeRaw = ${deliveryRefundDetailsBarcode.barcodeRaw.toSqlNotNull()},
                |   BarcodeFull = ${deliveryRefundDetailsBarcode.barcodeFull.toSqlNotNull()},
                |   BarcodeKiz = ${deliveryRefundDetailsBarcode.barcodeKiz.toSqlNotNull()},
                |   BarcodeGs1 = ${deliveryRefundDetailsBarcode.barcodeGs1.toSqlNotNull()}
                |WHERE DeliveryRefundDetails_ID = ${deliveryRefundDetailsBarcode.deliveryRefundDetailsId}
                |   AND BarcodeFull = ?
                """.trimMargin()

            // BarcodeFull in the WHERE clause is bound as the single ? argument. A null
            // barcodeFull binds an empty string, which matches only rows whose BarcodeFull is an
            // empty string and not rows where it is NULL.
            SQLiteDB.getInstance().execSQL(script, arrayOf(deliveryRefundDetailsBarcode.barcodeFull ?: ""))
            true
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_update_delivery_item),
                ex.message
            )
            false
        }
    }

    /**
     * Deletes by the local ID (innerID, read back as RowID), not by ServerID. A row ID that
     * matches nothing still returns true, because a DELETE that removes no rows does not throw.
     */
    fun deleteFromDbByRowId(rowId: Int): Boolean {
        return try {
            SQLiteDB.getInstance()
                .execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes} WHERE ID = $rowId")
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_delete_data_matrix),
                ex.message
            )
            false
        }
    }

    /**
     * Removes every barcode row of the given refund details in one statement. Example: [3, 5] is
     * joined to "3,5", giving IN (3,5). An empty list gives IN (), which SQLite accepts and which
     * matches no rows.
     */
    fun deleteByDeliveryRefundDetails(deliveryRefundDetailsRowIds: List<Int>): Boolean {
        return try {
            val idsList = deliveryRefundDetailsRowIds.joinToString(",")
            val script =
                """
                |DELETE FROM ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes} 
                |WHERE DeliveryRefundDetails_ID IN ($idsList)
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(script)
            true
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_remove_barcode_from_delivery_refund_detail),
                ex.message
            )

            false
        }
    }

    /**
     * Targets the row whose local ID equals innerID, so innerID must first have been set by
     * insertInDB or readFromCursor. An innerID that matches no row updates nothing and still
     * returns true.
     */
    fun updateServerId(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode): Boolean {
        return try {
            val script =
                """
                |UPDATE ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes}
                |SET 
                |    ServerID = ${deliveryRefundDetailsBarcode.serverID} 
                |WHERE ID = ${deliveryRefundDetailsBarcode.innerID}
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(script)
            true
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_update_delivery_item),
                ex.message
            )

            false
        }
    }

    /**
     * Builds one DocScanMarkedItem per refund detail whose DeliveryRefund_ID equals
     * deliveryServerId and whose Qty is above zero. The detail is joined to its barcodes, its
     * article characteristic and its article. The LEFT JOINs keep details that have no barcodes;
     * for those the IFNULLs give RowID 0 and an empty DataMatrix.
     */
    fun getList(deliveryServerId: Int): ArrayList<DocScanMarkedItem> {
        val list = ArrayList<DocScanMarkedItem>()

        try {
            val script =
                """
                |SELECT IFNULL(ddb.ID, 0) AS RowID,
                |   IFNULL(ddb.ServerID, 0) AS ServerID,
                |   IFNULL(dd.ID, 0) as DeliveryDetails_ID,
                |   IFNULL(ddb.BarcodeFull, '') as DataMatrix,
                |   IFNULL(dd.DeliveryRefund_ID, '') as DeliveryRefundID,
                |   IFNULL(dd.ServerID, '') as DeliveryDetail_ServerID,
                |   IFNULL(a.IsMarked, 0) as IsMarked,
                |   IFNULL(dd.Qty, 0) as Qty,
                |   IFNULL(ac.ServerID, 0) AS ArtCharServerID,
                |   IFNULL(ac.Name, '') AS Name,
                |   IFNULL(ac.Art_ServerID, 0) AS ArtServerID,
                |   IFNULL(ac.NDS, 0) AS NDS,
                |   IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,
                |   IFNULL(ac.SubjectType, 0) AS SubjectType,
                |   IFNULL(dd.Price, 0) as Price,
                |   IFNULL(dd.SumOfSale, 0) as SumOfSale,
                |   IFNULL(dd.PercentOfSale, 0) AS PercentOfSale
                |FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} AS dd
                |LEFT JOIN ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes} AS ddb
                |   ON ddb.DeliveryRefundDetails_ID = dd.ID
                |LEFT JOIN ${SQLiteDB.TABLE_ArtChars} AS ac
                |   ON ac.ServerID = dd.ArtChar_ServerID
                |LEFT JOIN ${SQLiteDB.TABLE_Arts} AS a
                |   ON a.ServerID = ac.Art_ServerID
                |WHERE dd.DeliveryRefund_ID = $deliveryServerId 
                |    AND dd.Qty > 0
                """.trimMargin()

            // A detail with N barcodes comes back as N rows, and those rows are merged here by
            // docDetails_ID. Example: detail 12 with barcodes A and B yields one item with
            // dataMatrixList [A, B]. Its scalar fields, including docDetailsBarcodeId and
            // docDetailsBarcodeServerID, come from whichever of the two rows the cursor returned
            // first.
            SQLiteDB.getInstance().rawQuery(script, null).use { cursor ->
                while (cursor.moveToNext()) {
                    // A row that readDocScanFromCursor cannot map comes back as null and is
                    // dropped, so it neither creates an item nor adds a DataMatrix.
                    val item = readDocScanFromCursor(cursor)
                    if (item != null) {
                        if (list.size > 0) {
                            var found = false
                            // The scan runs over the whole list without stopping. docDetails_ID
                            // stays unique in the list, because a new item is added only when no
                            // match was found.
                            list.forEach { cur ->
                                if (cur.docDetails_ID == item.docDetails_ID) {
                                    // An empty DataMatrix comes from a detail with no barcode row.
                                    // It is skipped, so such a detail ends up with an empty
                                    // dataMatrixList rather than one holding an empty string.
                                    if (!item.dataMatrix.isNullOrEmpty())
                                        cur.dataMatrixList.add(item.dataMatrix ?: "")
                                    found = true
                                }
                            }

                            if (!found) {
                                if (!item.dataMatrix.isNullOrEmpty())
                                    item.dataMatrixList.add(item.dataMatrix ?: "")

                                list.add(item)
                            }
                        } else {
                            if (!item.dataMatrix.isNullOrEmpty())
                                item.dataMatrixList.add(item.dataMatrix ?: "")

                            list.add(item)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Items collected before the failure stay in the list and are still returned, so the
            // caller may receive a partial list.
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_items),
                ex.message
            )
        }

        return list
    }

    /**
     * Returns the barcode rows of one refund detail in cursor order. Rows that readFromCursor
     * cannot map are skipped, and a query failure returns whatever was collected, possibly
     * nothing.
     */
    fun getListByDeliveryRefundDetailRowId(deliveryRefundDetailRowId: Int): List<DeliveryRefundDetailsBarcode> {
        val list = ArrayList<DeliveryRefundDetailsBarcode>()

        try {
            val script =
                """
                |SELECT
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    IFNULL(DeliveryRefundDetails_ID, 0) as DeliveryRefundDetails_ID
                |FROM ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes}
                |WHERE DeliveryRefundDetails_ID = $deliveryRefundDetailRowId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(script, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val item = readFromCursor(cursor)
                    if (item != null) {
                        list.add(item)
                    }
                }
            }
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_item),
                ex.message
            )
        }

        return list
    }

    /**
     * Uses the same detail ID and BarcodeFull pair that insertOrUpdate checks.
     */
    fun getByDeliveryRefundDetailIdAndBarcode(
        deliveryRefundDetailId: Int, barcode: String
    ): DeliveryRefundDetailsBarcode? {
        var item: DeliveryRefundDetailsBarcode? = null

        try {
            val script =
                """
                |SELECT
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    IFNULL(ArtChar_ID, '') as ArtChar_ID,
                |    IFNULL(DeliveryRefundDetails_ID, 0) as DeliveryRefundDetails_ID
                |FROM ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes}
                |WHERE DeliveryRefundDetails_ID = $deliveryRefundDetailId
                |    AND BarcodeFull = ${barcode.toSqlNotNull()}
                """.trimMargin()

            // If several rows share the detail ID and barcode, the loop overwrites item on each
            // row, so the last row returned wins. Null means no row matched, or the query failed.
            SQLiteDB.getInstance().rawQuery(script, null).use {
                while (it.moveToNext()) {
                    item = readFromCursor(it)
                }
            }
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_item),
                ex.message
            )
        }

        return item
    }

    /**
     * Returns the row with this local ID, or null when nothing matches or the query fails. If
     * several rows matched, the last one read would be kept.
     */
    fun getByRowId(rowId: Int): DeliveryRefundDetailsBarcode? {
        var item: DeliveryRefundDetailsBarcode? = null

        try {
            val script =
                """
                |SELECT
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    IFNULL(DeliveryRefundDetails_ID, 0) as DeliveryRefundDetails_ID
                |FROM ${SQLiteDB.TABLE_DeliveryRefundDetailBarcodes}
                |WHERE ID = $rowId
                """.trimMargin()

            val cursor = SQLiteDB.getInstance().rawQuery(script, null)
            while (cursor.moveToNext()) {
                item = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_delivery_item),
                ex.message
            )
        }

        return item
    }

    /**
     * Maps one row of the getList query, so the names looked up here must match that SELECT's
     * aliases. Any exception returns null, and getList then drops the row. Examples are an alias
     * missing from the cursor (index -1) or a SubjectType outside the enum's ordinal range.
     */
    fun readDocScanFromCursor(cursor: Cursor): DocScanMarkedItem? {
        return try {
            val item = DocScanMarkedItem()
            item.docDetailsBarcodeId =
                cursor.getInt(cursor.getColumnIndex("RowID"))
            item.docDetailsBarcodeServerID =
                cursor.getInt(cursor.getColumnIndex("ServerID"))
            item.docDetails_ID =
                cursor.getInt(cursor.getColumnIndex("DeliveryDetails_ID"))
            item.docDetailServerID =
                cursor.getInt(cursor.getColumnIndex("DeliveryDetail_ServerID"))
            item.docServerID =
                cursor.getInt(cursor.getColumnIndex("DeliveryRefundID"))
            item.dataMatrix =
                cursor.getString(cursor.getColumnIndex("DataMatrix"))
            item.marked =
                cursor.getInt(cursor.getColumnIndex("IsMarked"))
            item.qty =
                cursor.getDouble(cursor.getColumnIndex("Qty"))
            item.artChar.artServerID =
                cursor.getInt(cursor.getColumnIndex("ArtServerID"))
            // NDS arrives as 0 when the detail has no matching ArtChars row, because of the IFNULL
            // in the query.
            item.artChar.nds =
                DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            item.artChar.serverID =
                cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
            item.artChar.name =
                cursor.getString(cursor.getColumnIndex("Name"))
            item.artChar.fiscalTagsJson =
                cursor.getString(cursor.getColumnIndex("ArtCharFiscalTags"))
            // SubjectType is stored as the enum's ordinal: a stored 2 selects the third constant.
            // A missing article characteristic reads as 0 through the IFNULL and so maps to the
            // first constant.
            item.artChar.subjectType =
                DMEnums.SubjectType.values()[cursor.getInt(cursor.getColumnIndex("SubjectType"))]
            item.price =
                cursor.getDouble(cursor.getColumnIndex("Price"))
            item.sumOfSale =
                cursor.getDouble(cursor.getColumnIndex("SumOfSale"))

            // PercentOfSale is optional. A cursor without that column leaves percentOfSale at the
            // item's default instead of throwing.
            if (cursor.getColumnIndex("PercentOfSale") != -1) {
                item.percentOfSale =
                    cursor.getDouble(cursor.getColumnIndex("PercentOfSale"))
            }

            item
        } catch (e: Exception) {
            e.printStackTrace()

            null
        }
    }

    /**
     * Maps a barcode-table row selected with the RowID alias. The four barcode strings are
     * selected without IFNULL, so each can come back null.
     */
    fun readFromCursor(cursor: Cursor): DeliveryRefundDetailsBarcode? {
        return try {
            val item = DeliveryRefundDetailsBarcode()
            item.innerID =
                cursor.getInt(cursor.getColumnIndex("RowID"))
            item.serverID =
                cursor.getInt(cursor.getColumnIndex("ServerID"))
            item.deliveryRefundDetailsId =
                cursor.getInt(cursor.getColumnIndex("DeliveryRefundDetails_ID"))
            item.barcodeRaw =
                cursor.getString(cursor.getColumnIndex("BarcodeRaw"))
            item.barcodeFull =
                cursor.getString(cursor.getColumnIndex("BarcodeFull"))
            item.barcodeKiz =
                cursor.getString(cursor.getColumnIndex("BarcodeKiz"))
            item.barcodeGs1 =
                cursor.getString(cursor.getColumnIndex("BarcodeGs1"))

            // ArtChar_ID is read only when its column index is above zero. In this class's three
            // queries it is the seventh column, index 6. A cursor without the column gives -1, and
            // artCharId keeps its default.
            if (cursor.getColumnIndex("ArtChar_ID") > 0)
                item.artCharId = cursor.getInt(cursor.getColumnIndex("ArtChar_ID"))

            item
        } catch (e: Exception) {
            e.printStackTrace()

            null
        }
    }
}
