/*
 * Reads and writes the lines of a delivery refund in the shared SQLite database, which every
 * method fetches from SQLiteDB.getInstance(). Each reader builds a SELECT whose column aliases
 * (RowID, ServerID, Qty, NDS, ArtCharServerID, Name and the rest) are what readFromCursor expects.
 * readFromCursor turns each row into a DeliveryRefundDetail and fills its artChar from the joined
 * ArtChars row. Writers insert a line and return its new local ID, change Qty or other fields by
 * local ID or ServerID, set the ServerID of a local row, and delete rows. Failures are caught and
 * reported through showError, or printed in readFromCursor. Callers then get an empty or partial
 * list, null, -1, false or 0 rather than an exception.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.NDS
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString
import com.galnodex.datamobile.trade.common.helpers.Utils.showError
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail

/**
 * Holds no fields of its own: every call opens its work with SQLiteDB.getInstance(), so separate
 * instances of this repository behave the same and share the one database.
 */
class DeliveryRefundDetailLocalRepo {

    /**
     * Returns the lines of one refund that have Qty > 0, with their art char data. The mode
     * decides which id of the refund is matched against DeliveryRefund_ID, and in USUALL mode the
     * database is not read at all.
     */
    fun getList(deliveryRefund: DeliveryRefund, mode: DMEnums.DeliveryRefundViewMode?): ArrayList<DeliveryRefundDetail> {
        val deliveryDetails = ArrayList<DeliveryRefundDetail>()
        // In USUALL mode the caller always gets an empty list, while getListByRowID treats USUALL
        // like the local-id modes and does query.
        if (mode == DMEnums.DeliveryRefundViewMode.USUALL) return deliveryDetails

        try {
            // Only TO_TAKEN, SHOW_UNLOADED and DEFAULT use the local innerID. Every other mode,
            // and a null mode, falls to else and uses serverID. For example, with a null mode and
            // a refund whose innerID is 5 and serverID is 900, the query matches DeliveryRefund_ID
            // = 900.
            val rowId = when (mode) {
                DMEnums.DeliveryRefundViewMode.TO_TAKEN,
                DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED,
                DMEnums.DeliveryRefundViewMode.DEFAULT -> deliveryRefund.innerID
                else -> deliveryRefund.serverID
            }

            // The inner select drops lines with Qty 0 or less before the join. LEFT JOIN keeps a
            // line even when its art char row is missing; IFNULL then yields ArtCharServerID 0,
            // Name '', SubjectType 0 and ArtCharFiscalTags ''. FiscalTags of the line falls back
            // to 0 rather than an empty string.
            val query = "SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                        "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                        "         IFNULL(dd.Qty, 0) as Qty,\n" +
                        "         IFNULL(dd.Price, 0) as Price,\n" +
                        "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                        "         IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                        "         IFNULL(dd.NDS, 0) as NDS,\n" +
                        "         IFNULL(dd.FiscalTags, 0) as FiscalTags,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                        "         IFNULL(dd.DeliveryRefund_ID, 0) AS DeliveryRefundID \n" +
                        "FROM (\n" +
                        "  SELECT  ID,\n" +
                        "          Qty,\n" +
                        "          Price,\n" +
                        "          SumOfSale,\n" +
                        "          PercentOfSale,\n" +
                        "          NDS,\n" +
                        "          FiscalTags,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          DeliveryRefund_ID\n" +
                        "  FROM ${SQLiteDB.TABLE_DeliveryRefundDetails}\n" +
                        "  WHERE Qty > 0        AND DeliveryRefund_ID = $rowId\n" +
                        ") as dd\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n"
            // The refund id is written into the SQL text as a number, so no bind arguments are
            // passed.
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor.moveToNext()) {
                // readFromCursor returns null for a row it cannot map, and such rows are left out.
                // The list can therefore be shorter than the number of rows the query returned.
                val deliveryRefundDetail = readFromCursor(cursor)
                deliveryRefundDetail?.let {
                    deliveryDetails.add(it)
                }
            }

            cursor.close()
        } catch (ex: Exception) {
            // On an error the list still holds every line added before the failure, so the caller
            // may receive a partial result together with the shown message.
            showError(getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }

        return deliveryDetails
    }

    /**
     * Same query and Qty > 0 filter as the mode-based getList, but the id is used as given. The
     * caller must pass whichever refund id (local or server) is stored in DeliveryRefund_ID for
     * the rows it wants.
     */
    fun getList(id: Int): ArrayList<DeliveryRefundDetail> {
        val deliveryDetails = ArrayList<DeliveryRefundDetail>()

        try {
            val query = "SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                        "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                        "         IFNULL(dd.Qty, 0) as Qty,\n" +
                        "         IFNULL(dd.Price, 0) as Price,\n" +
                        "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                        "         IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                        "         IFNULL(dd.NDS, 0) as NDS,\n" +
                        "         IFNULL(dd.FiscalTags, 0) as FiscalTags,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                        "         IFNULL(dd.DeliveryRefund_ID, 0) AS DeliveryRefundID \n" +
                        "FROM (\n" +
                        "  SELECT  ID,\n" +
                        "          Qty,\n" +
                        "          Price,\n" +
                        "          SumOfSale,\n" +
                        "          PercentOfSale,\n" +
                        "          NDS,\n" +
                        "          FiscalTags,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          DeliveryRefund_ID\n" +
                        "  FROM ${SQLiteDB.TABLE_DeliveryRefundDetails}\n" +
                        "  WHERE Qty > 0        AND DeliveryRefund_ID = $id\n" +
                        ") as dd\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor.moveToNext()) {
                readFromCursor(cursor)?.let { deliveryDetails.add(it) }
            }

            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }

        return deliveryDetails
    }

    /**
     * Returns the merged line for one art char within one refund, or null when there is none.
     * Unlike the list readers, it has no Qty > 0 filter. It takes NDS from the art char row
     * (ac.NDS) instead of from the line, and it does not select PercentOfSale, so that field keeps
     * its default.
     */
    fun getByArtCharId(deliveryRefundRowId: Int, artCharServerId: Int): DeliveryRefundDetail? {
        var deliveryDetail: DeliveryRefundDetail? = null
        try {
            // Rows for the same art char within a refund collapse into one. Qty is summed and the
            // unit Price is kept, so two rows with Qty 1 and Price 10 come back as Qty 2 and Price
            // 10. ID, Price and ServerID come from one row of the group that SQLite picks. INNER
            // JOIN returns nothing when the art char row is absent.
            val query = "SELECT IFNULL(dd.ID, 0) AS RowID,\n" +
                        "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                        "         IFNULL(dd.Qty, 0) as Qty,\n" +
                        "         IFNULL(dd.Price, 0) as Price,\n" +
                        "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                        "         IFNULL(dd.FiscalTags, 0) as FiscalTags,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                        "         IFNULL(ac.NDS, 0) AS NDS,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                        "         IFNULL(dd.DeliveryRefund_ID, 0) as DeliveryRefundID\n" +
                        "FROM (\n" +
                        "  SELECT ID,\n" +
                        "          SUM(Qty) as Qty,\n" +
                        "          Price,\n" +
                        "          SumOfSale,\n" +
                        "          FiscalTags,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          DeliveryRefund_ID\n" +
                        "  FROM ${SQLiteDB.TABLE_DeliveryRefundDetails}\n" +
                        "  WHERE DeliveryRefund_ID = $deliveryRefundRowId\n" +
                        "       AND ArtChar_ServerID = $artCharServerId\n" +
                        "  GROUP BY ArtChar_ServerID\n" +
                        ") as dd\n" +
                        "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON dd.ArtChar_ServerID = p.ArtChar_ServerID"

            // The Prices join adds no columns. Each matching price row only repeats the same
            // result row, and because the loop keeps the last row read, the returned values are
            // the same.
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor.moveToNext()) {
                // Each pass overwrites deliveryDetail, so the last row wins. With no rows the
                // value stays null, and a row that fails to map also sets it back to null.
                deliveryDetail = readFromCursor(cursor)
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // The stack trace is printed, the message is shown, and the method returns whatever
            // deliveryDetail held when the failure happened.
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return deliveryDetail
    }

    /**
     * Same query as getList, but USUALL is grouped with the modes that match on the local innerID,
     * and there is no early return. Any other mode, or null, matches on serverID.
     */
    fun getListByRowID(deliveryRefund: DeliveryRefund, mode: DMEnums.DeliveryRefundViewMode?): ArrayList<DeliveryRefundDetail> {
        val deliveryDetails = ArrayList<DeliveryRefundDetail>()

        try {
            val rowId = when (mode) {
                DMEnums.DeliveryRefundViewMode.USUALL,
                DMEnums.DeliveryRefundViewMode.TO_TAKEN,
                DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED,
                DMEnums.DeliveryRefundViewMode.DEFAULT -> deliveryRefund.innerID
                else -> deliveryRefund.serverID
            }

            // The inner query matches details by DeliveryRefund_ID against the id chosen above.
            val query = "SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                        "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                        "         IFNULL(dd.Qty, 0) as Qty,\n" +
                        "         IFNULL(dd.Price, 0) as Price,\n" +
                        "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                        "         IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                        "         IFNULL(dd.NDS, 0) as NDS,\n" +
                        "         IFNULL(dd.FiscalTags, 0) as FiscalTags,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                        "         IFNULL(dd.DeliveryRefund_ID, 0) AS DeliveryRefundID \n" +
                        "FROM (\n" +
                        "  SELECT  ID,\n" +
                        "          Qty,\n" +
                        "          Price,\n" +
                        "          SumOfSale,\n" +
                        "          PercentOfSale,\n" +
                        "          NDS,\n" +
                        "          FiscalTags,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          DeliveryRefund_ID\n" +
                        "  FROM ${SQLiteDB.TABLE_DeliveryRefundDetails}\n" +
                        "  WHERE Qty > 0        AND DeliveryRefund_ID = $rowId\n" +
                        ") as dd\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor.moveToNext()) {
                readFromCursor(cursor)?.let { deliveryDetails.add(it) }
            }

            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }

        return deliveryDetails
    }

    /**
     * Fetches one line by its local ID with no Qty filter. The INNER JOIN gives no row, and so
     * null, when the line's art char is missing from ArtChars. NDS comes from the line itself, and
     * PercentOfSale is not selected.
     */
    fun getByRowId(rowId: Int): DeliveryRefundDetail? {
        var deliveryRefundDetail: DeliveryRefundDetail? = null
        try {
            val query = """
                SELECT
                    IFNULL(dd.ID, 0) AS RowID,
                    IFNULL(dd.ServerID, 0) as ServerID,
                    IFNULL(dd.Qty, 0) as Qty,
                    IFNULL(dd.Price, 0) as Price,
                    IFNULL(dd.SumOfSale, 0) as SumOfSale,
                    IFNULL(dd.NDS, 0) as NDS,
                    IFNULL(dd.FiscalTags, 0) as FiscalTags,
                    IFNULL(ac.ServerID, 0) AS ArtCharServerID,
                    IFNULL(ac.Name, '') AS Name,
                    IFNULL(ac.SubjectType, 0) AS SubjectType,
                    IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,
                    IFNULL(ac.Art_ServerID, 0) AS ArtServerID, 
                    IFNULL(dd.DeliveryRefund_ID, 0) AS DeliveryRefundID 
                FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} as dd 
                INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID
                WHERE dd.ID = $rowId
                """.trimIndent()
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            // use closes the cursor both after the loop and when readFromCursor or moveToNext
            // throws, before the catch below runs.
            cursor.use {
                while (it.moveToNext()) {
                    deliveryRefundDetail = readFromCursor(it)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showError(getResourcesString(R.string.res_error_get_refund_item), ex.message)
        }
        return deliveryRefundDetail
    }

    /**
     * Finds a line with Qty > 0 that matches refund, art char, Price and SumOfSale. The Double
     * values are written into the SQL through Kotlin's toString, so price 10.5 becomes "dd.Price =
     * 10.5" and is compared for equality. A stored value that differs in any digit does not match.
     * INNER JOIN drops lines without an art char row.
     */
    fun getByParams(refundID: Int, artCharServerID: Int, price: Double, sumOfSale: Double): DeliveryRefundDetail? {
        var refundDetail: DeliveryRefundDetail? = null

        try {
            val query = "SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                        "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                        "         IFNULL(dd.Qty, 0) as Qty,\n" +
                        "         IFNULL(dd.Price, 0) as Price,\n" +
                        "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                        "         IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                        "         IFNULL(dd.NDS, 0) as NDS,\n" +
                        "         IFNULL(dd.FiscalTags, 0) as FiscalTags,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID, \n" +
                        "         IFNULL(dd.DeliveryRefund_ID, 0) AS DeliveryRefundID \n" +
                        "FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} as dd \n" +
                        "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                        "WHERE dd.Qty > 0        AND dd.DeliveryRefund_ID = $refundID\n" +
                        "       AND dd.ArtChar_ServerID = $artCharServerID\n" +
                        "       AND dd.Price = $price\n" +
                        "       AND dd.SumOfSale = $sumOfSale\n"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor.moveToNext()) {
                // When several lines match all four values, the last row read is returned.
                refundDetail = readFromCursor(cursor)
            }

            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_refund_item), ex.message)
        }

        return refundDetail
    }

    /**
     * Maps the current cursor row by column alias, so the calling query must select every alias
     * read here. Only PercentOfSale may be absent, and it is checked with getColumnIndex first.
     * Any failure while reading, such as a missing alias or a bad SubjectType, is caught, printed,
     * and turned into a null result that the list readers skip.
     */
    fun readFromCursor(cursor: Cursor): DeliveryRefundDetail? {
        try {
            val deliveryRefundDetail = DeliveryRefundDetail()

            deliveryRefundDetail.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
            deliveryRefundDetail.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            deliveryRefundDetail.qty = cursor.getDouble(cursor.getColumnIndex("Qty"))
            deliveryRefundDetail.deliveryRefundID = cursor.getInt(cursor.getColumnIndex("DeliveryRefundID"))
            deliveryRefundDetail.price = cursor.getDouble(cursor.getColumnIndex("Price"))
            deliveryRefundDetail.sumOfSale = cursor.getDouble(cursor.getColumnIndex("SumOfSale"))
            // NDS is stored as a number and converted with doubleToNDS. The writers store it back
            // through NDS.ndsToInt.
            deliveryRefundDetail.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            deliveryRefundDetail.fiscalTags = cursor.getString(cursor.getColumnIndex("FiscalTags"))

            // getByArtCharId and getByRowId do not select PercentOfSale. For them, getColumnIndex
            // returns -1 and percentOfSale keeps the default set by DeliveryRefundDetail().
            if (cursor.getColumnIndex("PercentOfSale") != -1) {
                deliveryRefundDetail.percentOfSale =
                    cursor.getDouble(cursor.getColumnIndex("PercentOfSale"))
            }

            deliveryRefundDetail.artChar.fiscalTagsJson =
                cursor.getString(cursor.getColumnIndex("ArtCharFiscalTags"))

            // SubjectType is stored as a position in DMEnums.SubjectType.values(). 0, which is
            // also the IFNULL fallback for a missing art char, maps to the first constant. A
            // stored number past the last constant throws, and the row is returned as null.
            deliveryRefundDetail.artChar.subjectType =
                DMEnums.SubjectType.values()[cursor.getInt(cursor.getColumnIndex("SubjectType"))]

            deliveryRefundDetail.artChar.artServerID =
                cursor.getInt(cursor.getColumnIndex("ArtServerID"))

            deliveryRefundDetail.artChar.serverID =
                cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))

            deliveryRefundDetail.artChar.name =
                cursor.getString(cursor.getColumnIndex("Name"))

            return deliveryRefundDetail
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Collects the local IDs of every line of a refund, including lines with Qty 0 or less. A NULL
     * ID reads as 0 through IFNULL, and any ID not above 0 is left out of the result.
     */
    fun getDeliveryRefundDetailsRowIds(deliveryRefundRowId: Int): List<Int> {
        val refundDetailIds: ArrayList<Int> = ArrayList()

        try {
            val query = """
                SELECT IFNULL(ID, 0) AS RowID 
                FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} 
                WHERE DeliveryRefund_ID = $deliveryRefundRowId
                """.trimIndent()
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            // use closes the cursor whether the loop ends normally or throws, and the error path
            // still returns the IDs gathered so far.
            cursor.use {
                while (it.moveToNext()) {
                    val refundDetailId = it.getInt(it.getColumnIndex("RowID"))
                    if (refundDetailId > 0) refundDetailIds.add(refundDetailId)
                }
            }

        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }

        return refundDetailIds
    }

    /**
     * Adds one line and returns its new local ID, or -1 when the insert fails. The parent link is
     * taken from deliveryRefundDetail.deliveryRefund?.innerID, so the detail must already point to
     * a refund that has a local row. The NDS value is stored through NDS.ndsToInt, and the other
     * values are written as quoted literals.
     */
    fun insertInDB(deliveryRefundDetail: DeliveryRefundDetail): Int {
        try {
            // FiscalTags is free text, so it is passed as a bound argument
            val query = "INSERT INTO ${SQLiteDB.TABLE_DeliveryRefundDetails}" +
                    " (Qty, Price, SumOfSale, PercentOfSale, NDS, ServerID, ArtChar_ServerID, DeliveryRefund_ID, FiscalTags) \n" +
                    " VALUES (\n'${deliveryRefundDetail.qty}', \n'${deliveryRefundDetail.price}', \n" +
                    "'${deliveryRefundDetail.sumOfSale}', \n'${deliveryRefundDetail.percentOfSale}', \n'" +
                    "${NDS.ndsToInt(deliveryRefundDetail.nds)}', \n'${deliveryRefundDetail.serverID}', \n" +
                    "'${deliveryRefundDetail.artChar.serverID}', \n'${deliveryRefundDetail.deliveryRefund?.innerID}', \n" +
                    "? \n" +
                    ")"

            SQLiteDB.getInstance().execSQL(query, arrayOf<Any>(deliveryRefundDetail.fiscalTags.toString()))

            // The ID comes from SQLQuery.getLastAutoincrementID for this table, read right after
            // the insert. That value is what updateServerID and deleteByRowId later expect as
            // innerID or rowId.
            return SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryRefundDetails)
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_insert_refund_item), ex.message)
            return -1
        }
    }

    /**
     * Changes only Qty, on the row whose local ID equals innerID; every other column is left as it
     * was. The result is true whenever the statement runs without an exception, even if no row had
     * that ID.
     */
    fun updateInDbByRowId(deliveryRefundDetail: DeliveryRefundDetail): Boolean {
        try {
            val query = """
                |UPDATE ${SQLiteDB.TABLE_DeliveryRefundDetails}
                |SET 
                |   Qty = ${deliveryRefundDetail.qty} 
                |WHERE ID = ${deliveryRefundDetail.innerID}
                """.trimMargin()

            SQLiteDB.getInstance().execSQL(query)

            return true
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_update_refund_item), ex.message)
        }
        return false
    }

    /**
     * Rewrites Qty, Price, SumOfSale, PercentOfSale, NDS and the parent link on every row with
     * this ServerID, so rows sharing a ServerID all receive the same values. FiscalTags and
     * ArtChar_ServerID are not touched. The new parent link is the local innerID of
     * deliveryRefund.
     */
    fun updateInDBByServerID(deliveryRefundDetail: DeliveryRefundDetail): Boolean {
        try {
            val query = "UPDATE ${SQLiteDB.TABLE_DeliveryRefundDetails}\n" +
                    "SET \n Qty = ${deliveryRefundDetail.qty}, \n  " +
                    "Price = ${deliveryRefundDetail.price}, \n  SumOfSale = ${deliveryRefundDetail.sumOfSale}, \n  " +
                    "PercentOfSale = ${deliveryRefundDetail.percentOfSale}, \n  " +
                    "NDS = ${NDS.ndsToInt(deliveryRefundDetail.nds)}, \n  " +
                    "DeliveryRefund_ID = ${deliveryRefundDetail.deliveryRefund?.innerID} \n" +
                    "WHERE ServerID = ${deliveryRefundDetail.serverID}"

            SQLiteDB.getInstance().execSQL(query)

            return true
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_update_refund_item), ex.message)
        }
        return false
    }

    /**
     * Writes serverID onto the row whose local ID is innerID, for example an ID returned earlier
     * by insertInDB. After this, updateInDBByServerID, deleteFromDBByServerID and the count
     * methods can find the row by its ServerID.
     */
    fun updateServerID(deliveryRefundDetail: DeliveryRefundDetail): Boolean {
        try {
            val query = "UPDATE ${SQLiteDB.TABLE_DeliveryRefundDetails}\nSET \n ServerID = ${deliveryRefundDetail.serverID}" +
                        " \n WHERE ID = ${deliveryRefundDetail.innerID}"

            SQLiteDB.getInstance().execSQL(query)

            return true
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_update_refund_item), ex.message)
        }

        return false
    }

    /**
     * Deletes every row with this ServerID, not just one. The result is true even when nothing
     * matched.
     */
    fun deleteFromDBByServerID(deliveryRefundDetail: DeliveryRefundDetail): Boolean {
        try {
            val query = " DELETE FROM ${SQLiteDB.TABLE_DeliveryRefundDetails}" +
                    " \nWHERE ServerID = ${deliveryRefundDetail.serverID}"
            SQLiteDB.getInstance().execSQL(query)

            return true
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_remove_from_delivery_refund), ex.message)
        }

        return false
    }

    /**
     * Deletes the single line with this local ID. The result is true even when no row had that ID.
     */
    fun deleteByRowId(rowId: Int): Boolean {
        try {
            val query = "DELETE FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} WHERE ID = $rowId"

            SQLiteDB.getInstance().execSQL(query)

            return true
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_remove_from_delivery_refund), ex.message)
        }

        return false
    }

    /**
     * Removes every line of one refund, matched through DeliveryRefund_ID, whatever their Qty.
     * This is the same key set that getDeliveryRefundDetailsRowIds lists.
     */
    fun deleteAllByDeliveryRefundRowId(deliveryRefundRowId: Int): Boolean {
        try {
            val query =
                "DELETE FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} WHERE DeliveryRefund_ID = $deliveryRefundRowId"
            SQLiteDB.getInstance().execSQL(query)

            return true
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_remove_from_delivery), ex.message)
        }

        return false
    }

    /**
     * Counts rows with this ServerID whose Qty is not NULL. Despite the Qty alias, this is a row
     * count, not a sum: three rows with Qty 2, 5 and 1 give 3, not 8. COUNT always yields exactly
     * one row, so the loop reads it once.
     */
    fun getCountInDB_ByServerID(serverID: Int): Int {
        try {
            val query = " SELECT COUNT(Qty) as Qty" +
                        "\nFROM ${SQLiteDB.TABLE_DeliveryRefundDetails}\n WHERE ServerID = $serverID"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            var count = 0

            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("Qty"))
            }

            cursor.close()

            return count
        } catch (e: Exception) {
            // A failure returns 0, which looks the same to the caller as finding no rows.
            showError(getResourcesString(R.string.res_error_get_count_refund_items), e.message)
        }

        return 0
    }

    /**
     * Counts rows that match the detail's ServerID, Price and SumOfSale exactly, plus NDS when nds
     * is not null. With a null nds, the NDS clause is left out and rows with any NDS are counted.
     * The result is a row count, and it is 0 both on no match and on error.
     */
    fun getCountInDBAllParams(deliveryRefundDetail: DeliveryRefundDetail): Int {
        try {
            val query = " SELECT COUNT(Qty) as Qty\n" +
                        "FROM ${SQLiteDB.TABLE_DeliveryRefundDetails}\n" +
                        " WHERE ServerID = ${deliveryRefundDetail.serverID} \n        " +
                        "AND Price = ${deliveryRefundDetail.price} \n        " +
                        "AND SumOfSale = ${deliveryRefundDetail.sumOfSale} \n " +
                        (deliveryRefundDetail.nds?.let { "       AND NDS = ${NDS.ndsToInt(it)} \n " } ?: "")
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            var count = 0

            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("Qty"))
            }

            cursor.close()

            return count
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_count_refund_items), ex.message)
        }

        return 0
    }
}
