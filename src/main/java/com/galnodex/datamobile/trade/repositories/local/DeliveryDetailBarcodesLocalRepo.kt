/*
 * Reads and writes the local SQLite table that links scanned barcodes to delivery details. Each
 * row stores up to four forms of one code (raw, full, KIZ, GS1) together with the local row ID and
 * the server ID of its detail. Most methods build SQL by putting values straight into a string and
 * run it on the shared SQLiteDB instance. They catch errors and report them through
 * Utils.showError or ExceptionModel, so callers get false, 0, null or an empty list instead of an
 * exception. The SELECT queries rename ID to RowID and wrap numeric columns in IFNULL so that
 * readFromCursor can map any of their rows. The getList(Int) overload instead joins details,
 * article characteristics and articles, maps rows through readDocScanFromCursor and groups them
 * per detail.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.extensions.toSqlNotNull
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

/**
 * Holds no fields; every method calls SQLiteDB.getInstance() afresh, so calls do not depend on
 * each other except through the stored rows.
 */
class DeliveryDetailBarcodesLocalRepo {

    /**
     * Вставка в БД
     */
    fun insertInDB(deliveryDetailsBarcode: DeliveryDetailsBarcode): Boolean {
        // String values pass through toSqlNotNull before going into the SQL text, while the
        // integer IDs are written in as plain numbers.
        try {
            val sql = """
                |INSERT INTO ${SQLiteDB.TABLE_DeliveryDetailBarcodes} 
                |   (DeliveryDetails_ID, DeliveryDetails_ServerID, ServerID, BarcodeRaw, BarcodeFull, BarcodeKiz, BarcodeGs1)  
                |VALUES (
                |   ${deliveryDetailsBarcode.deliveryDetailsId},
                |   ${deliveryDetailsBarcode.deliveryDetailsServerId},
                |   ${deliveryDetailsBarcode.serverID},
                |   ${deliveryDetailsBarcode.barcodeRaw.toSqlNotNull()},
                |   ${deliveryDetailsBarcode.barcodeFull.toSqlNotNull()},
                |   ${deliveryDetailsBarcode.barcodeKiz.toSqlNotNull()},
                |   ${deliveryDetailsBarcode.barcodeGs1.toSqlNotNull()}
                |)
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)
            // The ID read back here becomes innerID. updateServerId later uses it in its WHERE
            // clause, so a barcode must be inserted through this method before its server ID can
            // be updated.
            deliveryDetailsBarcode.innerID = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryDetailBarcodes)
            return true
        } catch (e: Exception) {
            // On failure innerID keeps its previous value and the caller gets false after the
            // error message is shown.
            Utils.showError(Utils.getResourcesString(R.string.res_error_insert_delivery_item), e.message)
            return false
        }
    }

    /**
     * Removes a single barcode row, matched on its own ID, and returns whether the statement ran
     * without error.
     */
    fun deleteFromDbByRowId(rowId: Int): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes} WHERE ID = $rowId")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_data_matrix), e.message)
            return false
        }
    }

    /**
     * Removes every barcode row of one detail, whatever the count, including none.
     */
    fun deleteByDeliveryDetailRowId(detailRowId: Int): Boolean {
        try {
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes} WHERE DeliveryDetails_ID = $detailRowId")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delete_data_matrix), e.message)
            return false
        }
    }

    fun deleteByDeliveryDetails(deliveryDetailsRowIds: List<Int>): Boolean {
        try {
            // Example: row IDs [3, 7] become the text "3,7", so the statement deletes rows whose
            // DeliveryDetails_ID is in (3,7).
            val ids = deliveryDetailsRowIds.joinToString(",")
            val sql = """
                |DELETE FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes} 
                |WHERE DeliveryDetails_ID IN ($ids)
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_remove_barcode_from_delivery_detail), e.message)
            return false
        }
    }

    /**
     * Counts the rows of one detail where the given string equals the raw, full or KIZ form. The
     * GS1 column is not compared.
     */
    fun getCountByDetailRowIdAndBarcode(detailRowId: Int, barcode: String): Int {
        var qty = 0

        try {
            val sqlBarcode = barcode.toSqlNotNull()

            val query = """
                |SELECT COUNT(DeliveryDetails_ID) as Qty 
                |FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes} 
                |WHERE DeliveryDetails_ID = $detailRowId 
                |    AND (BarcodeRaw = $sqlBarcode
                |        OR BarcodeFull = $sqlBarcode
                |        OR BarcodeKiz = $sqlBarcode)
                """.trimMargin()

            // COUNT returns exactly one row, so the loop sets qty once. If the query fails, the
            // error is only logged and the method returns 0.
            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    qty = cursor.getInt(cursor.getColumnIndex("Qty"))
                }
            }
        } catch (e: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.DATABASE, e)
        }
        return qty
    }

    /**
     * Finds the row whose RowID equals the innerID set by insertInDB and changes only its ServerID
     * column.
     */
    fun updateServerId(deliveryDetailsBarcode: DeliveryDetailsBarcode): Boolean {
        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_DeliveryDetailBarcodes}
                |SET 
                |   ServerID = ${deliveryDetailsBarcode.serverID} 
                |WHERE RowID = ${deliveryDetailsBarcode.innerID}
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_delivery_item), e.message)
            return false
        }
    }

    /**
     * Passes the barcode's detail server ID and detail row ID to
     * updateDeliveryDetailServerIdByRowId and discards the Boolean result.
     */
    fun updateDeliveryDetailServerId(detailBarcode: DeliveryDetailsBarcode) {
        updateDeliveryDetailServerIdByRowId(detailBarcode.deliveryDetailsServerId, detailBarcode.deliveryDetailsId)
    }

    /**
     * Writes the same detail server ID into every barcode row of the detail. Unlike most methods
     * here, a failure is logged without showing a message.
     */
    fun updateDeliveryDetailServerIdByRowId(detailServerId: Int, detailRowId: Int): Boolean {
        try {
            val sql = """
                |UPDATE ${SQLiteDB.TABLE_DeliveryDetailBarcodes}
                |SET 
                |   DeliveryDetails_ServerID = $detailServerId 
                |WHERE DeliveryDetails_ID = $detailRowId
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(sql)
            return true
        } catch (e: Exception) {
            ExceptionModel.logException(DMEnums.ExceptionSource.DATABASE, e)
            return false
        }
    }

    /** Чтение данных из курсора */
    fun readFromCursor(cursor: Cursor): DeliveryDetailsBarcode? {
        // Reads columns by the aliases the SELECT queries here produce. If one of them is missing,
        // the read throws, so the method returns null and callers skip the row. The four barcode
        // strings can be null because their columns are not wrapped in IFNULL.
        return try {
            val obj = DeliveryDetailsBarcode()
            obj.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
            obj.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            obj.deliveryDetailsId = cursor.getInt(cursor.getColumnIndex("DeliveryDetails_ID"))
            obj.deliveryDetailsServerId = cursor.getInt(cursor.getColumnIndex("DeliveryDetails_ServerID"))
            obj.barcodeRaw = cursor.getString(cursor.getColumnIndex("BarcodeRaw"))
            obj.barcodeFull = cursor.getString(cursor.getColumnIndex("BarcodeFull"))
            obj.barcodeKiz = cursor.getString(cursor.getColumnIndex("BarcodeKiz"))
            obj.barcodeGs1 = cursor.getString(cursor.getColumnIndex("BarcodeGs1"))
            obj
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getByRowId(rowId: Int): DeliveryDetailsBarcode? {
        var detailsBarcode: DeliveryDetailsBarcode? = null
        try {
            // Filters on RowID. If no row matches, detailsBarcode stays null; if several matched,
            // the loop would keep the last one.
            val query = """
                |SELECT 
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    IFNULL(DeliveryDetails_ServerID, 0) as DeliveryDetails_ServerID,
                |    IFNULL(DeliveryDetails_ID, 0) as DeliveryDetails_ID
                |FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes}
                |WHERE RowID = $rowId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    detailsBarcode = readFromCursor(cursor)
                }
            }
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_item), e.message)
        }
        return detailsBarcode
    }

    /**
     * Returns every mappable barcode row of one detail in query order. Rows for which
     * readFromCursor returns null are left out.
     */
    fun getDetailBarcodesListByDetailRowId(detailRowId: Int): List<DeliveryDetailsBarcode> {
        val list = mutableListOf<DeliveryDetailsBarcode>()
        try {
            val query = """
                |SELECT
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    IFNULL(DeliveryDetails_ServerID, 0) as DeliveryDetails_ServerID,
                |    IFNULL(DeliveryDetails_ID, 0) as DeliveryDetails_ID 
                |FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes} 
                |WHERE DeliveryDetails_ID = $detailRowId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val barcode = readFromCursor(cursor)
                    barcode?.let { list.add(it) }
                }
            }
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_barcode_from_delivery_detail), e.message)
        }
        return list
    }

    fun getNotCancelledListByDetailRowId(detailRowId: Int): List<DeliveryDetailsBarcode> {
        val list = mutableListOf<DeliveryDetailsBarcode>()
        try {
            // The LEFT JOIN to details adds barcodes of any detail whose Parent_ServerID equals
            // detailRowId, besides the detail's own rows.
            val query = """
                |SELECT IFNULL(ddb.ID, 0) AS RowID,
                |    IFNULL(ddb.ServerID, 0) AS ServerID,
                |    ddb.BarcodeRaw as BarcodeRaw,
                |    ddb.BarcodeFull as BarcodeFull,
                |    ddb.BarcodeKiz as BarcodeKiz,
                |    ddb.BarcodeGs1 as BarcodeGs1,
                |    IFNULL(ddb.DeliveryDetails_ServerID, 0) as DeliveryDetails_ServerID,
                |    IFNULL(ddb.DeliveryDetails_ID, 0) as DeliveryDetails_ID
                |FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes} as ddb
                |LEFT JOIN ${SQLiteDB.TABLE_DeliveryDetails} AS dd
                |   ON dd.ID = ddb.DeliveryDetails_ID
                |WHERE DeliveryDetails_ID = $detailRowId 
                |    OR dd.Parent_ServerID = $detailRowId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Keeps only the first row for each combination of full, raw and KIZ values.
                    // GS1 and the IDs are ignored. Example: two rows with raw "A", full "B" and
                    // KIZ null both compare equal, because Kotlin == treats two nulls as equal, so
                    // the second row is dropped.
                    readFromCursor(cursor)?.let { barcodeItem ->
                        var exists = false
                        for (listItem in list) {
                            // Scans the whole collected list for each new row and does not break
                            // on a match, so the cost grows with the square of the row count.
                            if (
                                (listItem.barcodeFull == barcodeItem.barcodeFull) &&
                                (listItem.barcodeRaw == barcodeItem.barcodeRaw) &&
                                (listItem.barcodeKiz == barcodeItem.barcodeKiz)
                            ) {
                                exists = true
                            }
                        }
                        if (!exists) {
                            list.add(barcodeItem)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_item), e.message)
        }
        return list
    }

    /** Получение списка */
    fun getList(deliveryDetail: DeliveryDetail): ArrayList<DeliveryDetailsBarcode> {
        // Selects by the detail's innerID, that is its local row, and maps each row with
        // readFromCursor.
        val list: ArrayList<DeliveryDetailsBarcode> = ArrayList()
        try {
            val query = """
                |SELECT
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(DeliveryDetails_ID, 0) as DeliveryDetails_ID,
                |    IFNULL(DeliveryDetails_ServerID, 0) as DeliveryDetails_ServerID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1
                |FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes}
                |WHERE DeliveryDetails_ID = ${deliveryDetail.innerID}
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    readFromCursor(cursor)?.let { list.add(it) }
                }
            }
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_items), e.message)
        }
        return list
    }

    fun getRawBarcodesByDetailRowId(detailRowId: Int): List<String> {
        val list = mutableListOf<String>()
        try {
            // IFNULL turns a null raw barcode into an empty string. The list therefore has one
            // entry per row, and empty entries are included, never null.
            val query = """
                |SELECT IFNULL(BarcodeRaw, '') as BarcodeRaw
                |FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes}
                |WHERE DeliveryDetails_ID = $detailRowId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val barcodeRaw = cursor.getString(cursor.getColumnIndex("BarcodeRaw"))
                    list.add(barcodeRaw)
                }
            }
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.error_get_detail_barcodes), e.message)
        }
        return list
    }

    fun getFullBarcodesByDetailRowId(detailRowId: Int): List<String> {
        val list = mutableListOf<String>()
        try {
            // Same as getRawBarcodesByDetailRowId but reads the full form. A null BarcodeFull
            // becomes an empty string.
            val query = """
                |SELECT IFNULL(BarcodeFull, '') as BarcodeFull
                |FROM ${SQLiteDB.TABLE_DeliveryDetailBarcodes}
                |WHERE DeliveryDetails_ID = $detailRowId
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val barcodeFull = cursor.getString(cursor.getColumnIndex("BarcodeFull"))
                    list.add(barcodeFull)
                }
            }
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.error_get_detail_barcodes), e.message)
        }
        return list
    }

    /** Получение списка */
    fun getList(deliveryServerId: Int): java.util.ArrayList<DocScanMarkedItem> {
        // Builds one DocScanMarkedItem per detail of the delivery. The detail's barcodes are
        // collected into its dataMatrixList.
        val list = ArrayList<DocScanMarkedItem>()
        try {
            // The query starts from details and LEFT JOINs barcodes, so a detail without barcodes
            // still yields one row, with RowID 0 and DataMatrix ''. Only details with IsCanceled =
            // 0 and Qty > 0 are returned.
            val query = """
                |SELECT
                |    IFNULL(ddb.ID, 0) AS RowID,
                |    IFNULL(ddb.ServerID, 0) AS ServerID,
                |    IFNULL(dd.ID, 0) as DeliveryDetails_ID,
                |    IFNULL(ddb.BarcodeFull, '') as DataMatrix,
                |    IFNULL(dd.Delivery_ServerID, '') as Delivery_ServerID,
                |    IFNULL(dd.ServerID, '') as DeliveryDetail_ServerID,
                |    IFNULL(a.IsMarked, 0) as IsMarked,
                |    IFNULL(dd.Qty, 0) as Qty,
                |    IFNULL(ac.ServerID, 0) AS ArtCharServerID,
                |    IFNULL(ac.Name, '') AS Name,
                |    IFNULL(ac.Art_ServerID, 0) AS ArtServerID,
                |    IFNULL(ac.NDS, 0) AS NDS,
                |    IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,
                |    IFNULL(ac.SubjectType, 0) AS SubjectType,
                |    IFNULL(dd.Price, 0) as Price,
                |    IFNULL(dd.SumOfSale, 0) as SumOfSale,
                |    IFNULL(dd.PercentOfSale, 0) AS PercentOfSale
                |FROM ${SQLiteDB.TABLE_DeliveryDetails} AS dd
                |LEFT JOIN ${SQLiteDB.TABLE_DeliveryDetailBarcodes} AS ddb
                |   ON ddb.DeliveryDetails_ID = dd.ID
                |LEFT JOIN ${SQLiteDB.TABLE_ArtChars} AS ac
                |   ON ac.ServerID = dd.ArtChar_ServerID
                |LEFT JOIN ${SQLiteDB.TABLE_Arts} AS a
                |   ON a.ServerID = ac.Art_ServerID
                |WHERE dd.Delivery_ServerID = $deliveryServerId 
                |   AND dd.IsCanceled = 0 
                |   AND dd.Qty > 0
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Example: detail 5 with barcodes X and Y gives rows (5, X) and (5, Y). The
                    // first row creates an item with list [X], and the second adds Y to that item,
                    // so the result is [X, Y]. All other fields come from the first row.
                    readDocScanFromCursor(cursor)?.let { item ->
                        val dm = item.dataMatrix
                        if (list.size > 0) {
                            var isFound = false
                            for (listItem in list) {
                                if (listItem.docDetails_ID == item.docDetails_ID) {
                                    // An empty DataMatrix is never added, so a detail with no
                                    // barcodes ends up with an empty dataMatrixList.
                                    if (!dm.isNullOrEmpty()) listItem.dataMatrixList.add(dm)
                                    isFound = true
                                }
                            }
                            // A detail not seen before is added as a new item. The else branch
                            // below does the same for the very first row.
                            if (!isFound) {
                                if (!dm.isNullOrEmpty()) item.dataMatrixList.add(dm)
                                list.add(item)
                            }
                        } else {
                            if (!dm.isNullOrEmpty()) item.dataMatrixList.add(dm)
                            list.add(item)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_items), e.message)
        }
        return list
    }

    /** Чтение данных из курсора */
    fun readDocScanFromCursor(cursor: Cursor): DocScanMarkedItem? {
        // Expects the aliases produced by the getList(Int) query. Any read that throws makes the
        // whole row map to null.
        try {
            val obj = DocScanMarkedItem()

            obj.docDetailsBarcodeId = cursor.getInt(cursor.getColumnIndex("RowID"))
            obj.docDetailsBarcodeServerID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            obj.docDetails_ID = cursor.getInt(cursor.getColumnIndex("DeliveryDetails_ID"))
            obj.docDetailServerID = cursor.getInt(cursor.getColumnIndex("DeliveryDetail_ServerID"))
            obj.docServerID = cursor.getInt(cursor.getColumnIndex("Delivery_ServerID"))
            obj.dataMatrix = cursor.getString(cursor.getColumnIndex("DataMatrix"))
            obj.marked = cursor.getInt(cursor.getColumnIndex("IsMarked"))
            obj.qty = cursor.getDouble(cursor.getColumnIndex("Qty"))

            obj.artChar.artServerID = cursor.getInt(cursor.getColumnIndex("ArtServerID"))
            // The stored NDS value is read as a double and converted to the NDS enum by
            // doubleToNDS.
            obj.artChar.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            obj.artChar.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
            obj.artChar.name = cursor.getString(cursor.getColumnIndex("Name"))
            obj.artChar.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("ArtCharFiscalTags"))
            // The stored integer is used as an index into SubjectType.values(). For example, 0
            // (also the IFNULL default) selects the first constant. A value outside the range
            // throws, so the row becomes null and is skipped.
            obj.artChar.subjectType =
                DMEnums.SubjectType.values()[cursor.getInt(cursor.getColumnIndex("SubjectType"))]

            obj.price = cursor.getDouble(cursor.getColumnIndex("Price"))
            obj.sumOfSale = cursor.getDouble(cursor.getColumnIndex("SumOfSale"))
            // Only PercentOfSale is checked before reading. A cursor without that column still
            // maps, leaving percentOfSale at its default, while every other column must be
            // present.
            if (cursor.getColumnIndex("PercentOfSale") != -1) {
                obj.percentOfSale = cursor.getDouble(cursor.getColumnIndex("PercentOfSale"))
            }

            return obj

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
