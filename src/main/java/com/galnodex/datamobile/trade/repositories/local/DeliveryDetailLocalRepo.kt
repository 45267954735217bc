/*
 * Reads and writes delivery line items in the local SQLite table SQLiteDB.TABLE_DeliveryDetails
 * through the shared SQLiteDB instance, building most SQL by interpolating ids and values into
 * strings. Rows are found either by the local ID column (the object's innerID) or by ServerID. A
 * cancellation is its own row with IsCanceled = 1, and its Parent_ServerID holds the ID of the row
 * it was split from, which is why recancelDetail passes parentID to getByRowID. Every query that
 * returns DeliveryDetail objects joins ArtChars and hands each row to readFromCursor, so it must
 * supply every column name that method reads. Each method catches its own exceptions and falls
 * back to 0, false, null or an empty list instead of throwing.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import kotlin.io.use

/**
 *
 * Репозиторий данных: Детали Поставок
 *
 */
class DeliveryDetailLocalRepo {

    /**
     * Получить количество артикулов в Поставке в БД
     */
    fun getCountInDB_ByServerID(serverID: Int): Int {
        try {
            var result = 0
            // Counts rows that carry this ServerID. COUNT(*) with no GROUP BY always yields
            // exactly one row, so the loop below runs once and the result is 0 when nothing
            // matches.
            val sqlStr = " SELECT COUNT(*) as Qty\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                    " WHERE ServerID = $serverID"
            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr, null)
            while (cursor.moveToNext()) {
                // getColumnIndex looks up the "Qty" alias defined in the SELECT, not the Qty
                // column of the table.
                result = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            return result
        } catch (ex: Exception) {
            // On any database error the failure is reported through Utils.showError and the caller
            // gets 0, the same value as "no rows".
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_delivery_items), ex.message)
            return 0
        }
    }

    /**
     * Получить количество артикулов в Поставке в БД
     */
    fun getCountInDB_RowID(rowID: Int): Int {
        try {
            var result = 0
            // RowID here is SQLite's implicit rowid, not a column of this table. COUNT(Qty) skips
            // rows whose Qty is NULL, so a matching row with NULL Qty gives 0.
            val sqlStr = " SELECT COUNT(Qty) as Qty\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                    " WHERE RowID = $rowID"
            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr, null)
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            return result

        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_delivery_items), ex.message)
            return 0
        }
    }

    /**
     * Сохранить объект с Деталью Поставки в БД
     */
    fun insertInDB(deliveryDetail: DeliveryDetail): Boolean {
        // Numeric fields go in as quoted literals; SQLite's column affinity turns them back into
        // numbers. NDS is stored as the integer from DMEnums.NDS.ndsToInt, IsCanceled as 1 or 0,
        // and DeliveryReasonCancel_ServerID and Parent_ServerID become SQL NULL when there is no
        // reason object or parentID is 0 or less. ID is not written, so SQLite assigns it and the
        // object's innerID stays as it was.
        try {
            // Текстовые поля передаются параметрами, чтобы кавычки в них не ломали запрос
            SQLiteDB.getInstance().execSQL(
                "INSERT INTO ${SQLiteDB.TABLE_DeliveryDetails}" +
                        " (Qty, Price, SumOfSale, PercentOfSale, NDS, ServerID, ArtChar_ServerID, " +
                        "Delivery_ServerID, IsCanceled, DeliveryReasonCancel_ServerID, CommentCancel, Parent_ServerID, FiscalTags)" +
                        " \n VALUES (\n'" +
                        "${deliveryDetail.qty}', \n'" +
                        "${deliveryDetail.price}', \n'" +
                        "${deliveryDetail.sumOfSale}', \n'" +
                        "${deliveryDetail.percentOfSale}', \n'" +
                        "${DMEnums.NDS.ndsToInt(deliveryDetail.nds)}', \n'" +
                        "${deliveryDetail.serverID}', \n'" +
                        "${deliveryDetail.artChar.serverID}', \n'" +
                        "${deliveryDetail.delivery?.serverID}', \n'" +
                        "${if (deliveryDetail.isCanceled) 1 else 0}', \n" +
                        "${if (deliveryDetail.deliveryReasonCancel != null) "'${deliveryDetail.deliveryReasonCancel?.serverID}'" else "null"}, \n" +
                        "?, \n" +
                        "${if (deliveryDetail.parentID > 0) "'${deliveryDetail.parentID}'" else "null"}, \n" +
                        "? \n)",
                arrayOf<Any?>("${deliveryDetail.commentCancel}", "${deliveryDetail.fiscalTags}")
            )
            // True means only that execSQL did not throw.
            return true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_insert_delivery_item), ex.message)
            return false
        }
    }

    /**
     * Сохранить или обновить Деталь Поставки
     */
    fun insertOrUpdateInDB(deliveryDetail: DeliveryDetail) {
        try {
            var qty = 0
            // The existence check uses Parent_ServerID and innerID, the same local row ID the
            // update finds its row by. Rows inserted with parentID <= 0
            // store NULL in Parent_ServerID, and NULL never equals 0, so those rows are not
            // counted when parentID is 0.
            val sqlStr = "SELECT COUNT(*) as Qty\n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                    " WHERE Parent_ServerID = ${deliveryDetail.parentID} AND ID = ?"
            // innerID is bound as a string argument while parentID is interpolated; SQLite
            // compares the bound text against the integer ID column by numeric affinity, so an
            // innerID of 42 still matches ID 42.
            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr, arrayOf(deliveryDetail.innerID.toString()))
            while (cursor.moveToNext()) {
                qty = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            // Если уже есть - обновим количество
            if (qty > 0) {
                println("TEST CANCEL UPDATE DETAIL  SERVER ID IS ${deliveryDetail.serverID}")
                // Rewrites only Qty, Price, SumOfSale, PercentOfSale and NDS of the row whose ID
                // equals innerID; cancel reason, comment, parent link and fiscal tags of the
                // existing row are kept.
                updateInDBRowID(deliveryDetail)
            } else {
                // A new row is created even when a row with the same ServerID already exists,
                // because the check above looks at ID and Parent_ServerID only.
                insertInDB(deliveryDetail)
            }
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_insert_delivery_item), ex.message)
        }
    }

    /**
     * Обновить объект с Деталью Поставки в БД
     */
    fun updateInDBByServerID(deliveryDetail: DeliveryDetail): Boolean {
        return try {
            // Same five columns as updateInDBRowID, but the row is found by ServerID, so every row
            // sharing that ServerID is changed. When no row matches, nothing changes and true is
            // still returned.
            SQLiteDB.getInstance().execSQL(
                "UPDATE ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                        "SET \n" +
                        " Qty = ${deliveryDetail.qty}, \n" +
                        "  Price = ${deliveryDetail.price}, \n" +
                        "  SumOfSale = ${deliveryDetail.sumOfSale}, \n" +
                        "  PercentOfSale = ${deliveryDetail.percentOfSale}, \n" +
                        "  NDS = ${DMEnums.NDS.ndsToInt(deliveryDetail.nds)} \n" +
                        " WHERE ServerID = ${deliveryDetail.serverID}"
            )
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_delivery_item), ex.message)
            false
        }
    }

    /**
     * Обновить объект с Деталью Поставки в БД
     */
    fun updateInDBRowID(deliveryDetail: DeliveryDetail): Boolean {
        return try {
            // Keyed by the local ID, so this works for rows that have no ServerID yet.
            SQLiteDB.getInstance().execSQL(
                "UPDATE ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                        "SET \n" +
                        " Qty = ${deliveryDetail.qty}, \n" +
                        "  Price = ${deliveryDetail.price}, \n" +
                        "  SumOfSale = ${deliveryDetail.sumOfSale}, \n" +
                        "  PercentOfSale = ${deliveryDetail.percentOfSale}, \n" +
                        "  NDS = ${DMEnums.NDS.ndsToInt(deliveryDetail.nds)} \n" +
                        " WHERE ID = ${deliveryDetail.innerID}"
            )
            true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_delivery_item), ex.message)
            false
        }
    }

    /**
     * Обновить ServerID Детали Поставки в БД
     */
    fun updateServerID(deliveryDetail: DeliveryDetail): Boolean {
        return try {
            // Copies the object's serverID onto the row with ID = innerID, so the ServerID-keyed
            // methods of this class can find that row afterwards.
            SQLiteDB.getInstance().execSQL(
                "UPDATE ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                        "SET \n" +
                        " ServerID = ${deliveryDetail.serverID} \n" +
                        " WHERE ID = ${deliveryDetail.innerID}"
            )
            true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_delivery_item), ex.message)
            false
        }
    }

    /**
     * Обновить количество отмены Детали Поставки в БД
     */
    fun updateQtyCancelled(deliveryDetail: DeliveryDetail): Boolean {
        return try {
            // Writes qtyCanceled into the Qty column of the row found by innerID. For a
            // cancellation row Qty is its cancelled amount, which getList sums into QtyCanceled.
            SQLiteDB.getInstance().execSQL(
                "UPDATE ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                        "SET \n" +
                        " Qty = ${deliveryDetail.qtyCanceled} \n" +
                        " WHERE ID = ${deliveryDetail.innerID}"
            )
            true
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_update_delivery_item), ex.message)
            false
        }
    }

    /**
     * Удалить запись Деталь Поставки из БД по ServerID
     */
    fun deleteFromDbByServerId(serverId: Int): Boolean {
        return try {
            // Removes every row with this ServerID; true is returned even if no row matched.
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM ${SQLiteDB.TABLE_DeliveryDetails} WHERE ServerID = $serverId"
            )
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_remove_from_delivery), ex.message)
            false
        }
    }

    /**
     * Удалить запись Деталь Поставки из БД по ID
     */
    fun deleteByRowId(rowId: Int): Boolean {
        return try {
            // Deletes exactly one row at most, since ID is the local key; used by recancelDetail
            // to drop a cancellation row.
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM ${SQLiteDB.TABLE_DeliveryDetails} WHERE ID = $rowId"
            )
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_remove_from_delivery), ex.message)
            false
        }
    }

    /**
     * Удалить все записи Детали Поставки из БД по Delivery_ServerID
     */
    fun deleteAllByDeliveryServerId(deliveryServerId: Int): Boolean {
        return try {
            // Clears the whole delivery, active and cancelled rows alike.
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM ${SQLiteDB.TABLE_DeliveryDetails} WHERE Delivery_ServerID = $deliveryServerId"
            )
            true
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_remove_from_delivery), ex.message)
            false
        }
    }

    // Получить количество уникальных отменённых артикулов
    fun getQtyCanceledArts(delivery: Delivery): Int {
        try {
            var result = 0
            //  Количество отмененных т.е. уник по парам [ArtChar_ServerID, DeliveryReasonCancel_ServerID]
            val sqlStr =
                "SELECT COUNT(*) as Qty\n" +
                "FROM (\n" +
                "   SELECT * \n" +
                "   FROM ${SQLiteDB.TABLE_DeliveryDetails} AS dd \n" +
                "   WHERE Delivery_ServerID = ${delivery.serverID} \n" +
                "       AND IsCanceled = 1 AND dd.Qty > 0 \n" +
                "   GROUP BY ArtChar_ServerID, DeliveryReasonCancel_ServerID ) as q"
            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr, null)

            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            return result
        } catch (ex: Exception) {
            // Unlike the other readers, errors here are only printed to the stack trace and the
            // count falls back to 0.
            ex.printStackTrace()
            return 0
        }
    }

    /**
     * Получить Список объектов с Деталью Поставки по объекту Поставки
     */
    fun getList(delivery: Delivery): ArrayList<DeliveryDetail> {
        val result = ArrayList<DeliveryDetail>()
        try {
            // Lists only active rows (IsCanceled = 0, Qty > 0). The constant columns
            // CommentCancel, IsCanceled, ParentServerID and the reason fields exist because
            // readFromCursor reads them by name; a missing name would make it throw and drop the
            // row. IsCanceled is fixed to 0, so readFromCursor skips the cancel fields. The LEFT
            // JOIN adds, per article, the sum of Qty over cancelled rows, e.g. cancelled 2 and 3
            // of article 7 give QtyCanceled 5, and 0 through IFNULL when nothing was cancelled.
            val sqlStr = "SELECT    IFNULL(dd.ID, 0) AS RowID,\n" +
                    "          IFNULL(dd.ServerID, 0) as ServerID,\n" +
                    "          IFNULL(dd.Qty, 0) as Qty,\n" +
                    "          IFNULL(cd.QtyCanceled, 0) as QtyCanceled,\n" +
                    "          IFNULL(dd.Price, 0) as Price,\n" +
                    "          IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                    "          IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                    "          IFNULL(dd.NDS, 0) as NDS,\n" +
                    "          '' as CommentCancel,\n" +
                    "          0 as IsCanceled,\n" +
                    "          0 as ParentServerID,\n" +
                    "          IFNULL(dd.FiscalTags, '') as FiscalTags,\n" +
                    "          IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "          IFNULL(ac.Name, '') AS Name,\n" +
                    "          IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "          IFNULL(ac.NDS, 0) AS CardNDS,\n" +
                    "          IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "          IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                    "          0 as DeliveryReasonCancelServerID,\n" +
                    "          '' as DeliveryReasonCancelValue\n" +
                    "FROM (\n" +
                    "  SELECT ID,\n" +
                    "          Qty,\n" +
                    "          Price,\n" +
                    "          SumOfSale,\n" +
                    "          PercentOfSale,\n" +
                    "          NDS,\n" +
                    "          ServerID,\n" +
                    "          ArtChar_ServerID,\n" +
                    "          IsCanceled,\n" +
                    "          DeliveryReasonCancel_ServerID,\n" +
                    "          CommentCancel,\n" +
                    "          Parent_ServerID,\n" +
                    "          FiscalTags\n" +
                    "  FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                    "  WHERE IsCanceled = 0\n" +
                    "      AND Delivery_ServerID = ${delivery.serverID}\n" +
                    "      AND Qty > 0 \n" +
                    ") as dd\n" +
                    "INNER JOIN ArtChars AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                    "LEFT JOIN (\n" +
                    "            SELECT \n" +
                    "               SUM(Qty) AS QtyCanceled,\n" +
                    "               ArtChar_ServerID AS ArtChar_ServerID\n" +
                    "            FROM ${SQLiteDB.TABLE_DeliveryDetails} \n" +
                    "            WHERE Delivery_ServerID = ${delivery.serverID} \n" +
                    "            AND IsCanceled = 1\n" +
                    "            GROUP BY ArtChar_ServerID\n" +
                    "   ) AS cd ON dd.ArtChar_ServerID = cd.ArtChar_ServerID"

            // The INNER JOIN on ArtChars drops detail rows whose article is not in the local
            // ArtChars table.
            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr, null)
            while (cursor.moveToNext()) {
                // readFromCursor returns null on a row it cannot map, and such rows are skipped
                // rather than failing the whole list.
                val deliveryDetail = readFromCursor(cursor)
                if (deliveryDetail != null) {
                    // The passed Delivery object is attached to each detail; the query itself only
                    // reads its serverID.
                    deliveryDetail.delivery = delivery
                    result.add(deliveryDetail)
                }
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }
        return result
    }

    /**
     * Получить Список объектов с Деталью Поставки по ServerID Поставки
     */
    fun getList(serverId: Int): ArrayList<DeliveryDetail> {
        val result = ArrayList<DeliveryDetail>()
        try {
            // Same query as getList(delivery), keyed directly by the delivery's ServerID; here the
            // returned details get no delivery reference.
            val sqlStr = "SELECT    IFNULL(dd.ID, 0) AS RowID,\n" +
                    "          IFNULL(dd.ServerID, 0) as ServerID,\n" +
                    "          IFNULL(dd.Qty, 0) as Qty,\n" +
                    "          IFNULL(cd.QtyCanceled, 0) as QtyCanceled,\n" +
                    "          IFNULL(dd.Price, 0) as Price,\n" +
                    "          IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                    "          IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                    "          IFNULL(dd.NDS, 0) as NDS,\n" +
                    "          '' as CommentCancel,\n" +
                    "          0 as IsCanceled,\n" +
                    "          0 as ParentServerID,\n" +
                    "          IFNULL(dd.FiscalTags, '') as FiscalTags,\n" +
                    "          IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "          IFNULL(ac.Name, '') AS Name,\n" +
                    "          IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "          IFNULL(ac.NDS, 0) AS CardNDS,\n" +
                    "          IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "          IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                    "          0 as DeliveryReasonCancelServerID,\n" +
                    "          '' as DeliveryReasonCancelValue\n" +
                    "FROM (\n" +
                    "  SELECT ID,\n" +
                    "          Qty,\n" +
                    "          Price,\n" +
                    "          SumOfSale,\n" +
                    "          PercentOfSale,\n" +
                    "          NDS,\n" +
                    "          ServerID,\n" +
                    "          ArtChar_ServerID,\n" +
                    "          IsCanceled,\n" +
                    "          DeliveryReasonCancel_ServerID,\n" +
                    "          CommentCancel,\n" +
                    "          Parent_ServerID,\n" +
                    "          FiscalTags\n" +
                    "  FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                    "  WHERE IsCanceled = 0\n" +
                    "      AND Delivery_ServerID = $serverId\n" +
                    "      AND Qty > 0 \n" +
                    ") as dd\n" +
                    "INNER JOIN ArtChars AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                    "LEFT JOIN (\n" +
                    "            SELECT \n" +
                    "               SUM(Qty) AS QtyCanceled,\n" +
                    "               ArtChar_ServerID AS ArtChar_ServerID\n" +
                    "            FROM ${SQLiteDB.TABLE_DeliveryDetails} \n" +
                    "            WHERE Delivery_ServerID = $serverId \n" +
                    "            AND IsCanceled = 1\n" +
                    "            GROUP BY ArtChar_ServerID\n" +
                    "   ) AS cd ON dd.ArtChar_ServerID = cd.ArtChar_ServerID"

            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr, null)
            while (cursor.moveToNext()) {
                val objDeliveryDetail = readFromCursor(cursor)
                // When two active rows share an article, each of them receives the same
                // QtyCanceled total from the joined subquery.
                if (objDeliveryDetail != null) result.add(objDeliveryDetail)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }
        return result
    }

    /**
     * Получить Список объектов с Деталями Поставки по текущему артикулу
     */
    fun getListForCurrentArt(
        mDelivery: Delivery?,
        mArtCharServerID: Int,
        groupBy: String? = "",
        aggregateQty: Boolean = false
    ): ArrayList<DeliveryDetail> {

        val result = ArrayList<DeliveryDetail>()
        try {
            // Lists cancellation rows (IsCanceled = 1, Qty > 0) of one delivery. If mDelivery is
            // null, the condition becomes Delivery_ServerID = null, which SQL never treats as
            // true, so the list comes back empty.
            val sqlStr = StringBuilder(
                "SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                        "         IFNULL(dd.ServerID, 0) as ServerID,\n"
            )
            // With aggregateQty the Qty column is SUM(dd.Qty). If groupBy is empty, SQLite folds
            // all matching rows into a single result row; with a GROUP BY clause passed in, there
            // is one sum per group.
            if (aggregateQty) {
                sqlStr.append(
                    "         SUM(dd.Qty) AS Qty,\n" +
                            "         0 as QtyCanceled,\n"
                )
            } else {
                sqlStr.append(
                    "         IFNULL(dd.Qty, 0) as Qty,\n" +
                            "         0 as QtyCanceled,\n"
                )
            }

            // ArtChar_ServerID is filtered only when mArtCharServerID > 0, so 0 lists
            // cancellations for all articles. groupBy is appended verbatim after the joins, so it
            // must be a complete SQL clause such as a GROUP BY. QtyCanceled is fixed to 0 because
            // these rows are the cancellations themselves.
            sqlStr.append(
                "         IFNULL(dd.Price, 0) as Price,\n" +
                        "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                        "         IFNULL(dd.NDS, 0) as NDS,\n" +
                        "         IFNULL(dd.CommentCancel, '') as CommentCancel,\n" +
                        "         IFNULL(dd.IsCanceled, 0) as IsCanceled,\n" +
                        "         IFNULL(dd.Parent_ServerID, 0) as ParentServerID,\n" +
                        "         IFNULL(dd.FiscalTags, '') as FiscalTags,\n" +
                        "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                        "         IFNULL(ac.Name, '') AS Name,\n" +
                        "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                        "         IFNULL(ac.NDS, 0) AS CardNDS,\n" +
                        "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                        "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                        "         IFNULL(dd.PercentOfSale, 0) AS PercentOfSale,\n" +
                        "         IFNULL(dd.DeliveryReasonCancel_ServerID, 0) as DeliveryReasonCancelServerID,\n" +
                        "         IFNULL(drc.Value, 0) as DeliveryReasonCancelValue\n" +
                        "FROM (\n" +
                        "  SELECT ID,\n" +
                        "          Qty,\n" +
                        "          Price,\n" +
                        "          SumOfSale,\n" +
                        "          PercentOfSale,\n" +
                        "          NDS,\n" +
                        "          ServerID,\n" +
                        "          ArtChar_ServerID,\n" +
                        "          IsCanceled,\n" +
                        "          DeliveryReasonCancel_ServerID,\n" +
                        "          CommentCancel,\n" +
                        "          Parent_ServerID,\n" +
                        "          FiscalTags\n" +
                        "  FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                        "  WHERE Qty > 0        AND IsCanceled = 1 \n" +
                        "       AND Delivery_ServerID = ${mDelivery?.serverID}\n" +
                        "${if (mArtCharServerID > 0) " AND ArtChar_ServerID = $mArtCharServerID" else ""}" +
                        "\n  ORDER BY IFNULL(DeliveryReasonCancel_ServerID, 0)\n" +
                        ") as dd\n" +
                        "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                        "LEFT JOIN ${SQLiteDB.TABLE_DeliveryReasonsCancel} AS drc ON drc.ServerID = dd.DeliveryReasonCancel_ServerID\n" +
                        groupBy
            )

            // Because IsCanceled is 1 here, readFromCursor also fills comment, parent ID and the
            // reason object with its server ID and text from DeliveryReasonsCancel.
            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr.toString(), null)

            while (cursor.moveToNext()) {
                val deliveryDetail = readFromCursor(cursor)
                if (deliveryDetail != null) {
                    // mDelivery may be null and is stored on each detail as given.
                    deliveryDetail.delivery = mDelivery
                    result.add(deliveryDetail)
                }
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }

        return result
    }

    /**
     * Прочитать из Курсора в объект "Деталь Поставки"
     */
    fun readFromCursor(cursor: Cursor): DeliveryDetail? {
        try {
            // Requires columns RowID, ServerID, Qty, QtyCanceled, Price, FiscalTags, SumOfSale,
            // NDS, ArtServerID, ArtCharServerID, Name, ArtCharFiscalTags, SubjectType and
            // IsCanceled; a missing one gives index -1, the getter throws, and the method returns
            // null.
            val result = DeliveryDetail()
            result.innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
            result.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            // Quantities are read as Double, so fractional amounts survive.
            result.qty = cursor.getDouble(cursor.getColumnIndex("Qty"))
            result.qtyCanceled = cursor.getDouble(cursor.getColumnIndex("QtyCanceled"))
            result.price = cursor.getDouble(cursor.getColumnIndex("Price"))
            result.fiscalTags = cursor.getString(cursor.getColumnIndex("FiscalTags"))
            result.sumOfSale = cursor.getDouble(cursor.getColumnIndex("SumOfSale"))
            // The stored NDS number is mapped back to the DMEnums.NDS value by doubleToNDS, the
            // reverse of the ndsToInt used on writes.
            result.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            result.artChar.artServerID = cursor.getInt(cursor.getColumnIndex("ArtServerID"))
            result.artChar.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            result.artChar.serverID = cursor.getInt(cursor.getColumnIndex("ArtCharServerID"))
            result.artChar.name = cursor.getString(cursor.getColumnIndex("Name"))
            result.artChar.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("ArtCharFiscalTags"))
            // SubjectType is used as an ordinal into DMEnums.SubjectType.values(); a stored number
            // outside that range throws and the whole row maps to null.
            result.artChar.subjectType = DMEnums.SubjectType.values()[cursor.getInt(cursor.getColumnIndex("SubjectType"))]
            result.isCanceled = cursor.getInt(cursor.getColumnIndex("IsCanceled")) == 1
            // Cancel-only fields are read just for cancelled rows, so list queries of active rows
            // can supply placeholder constants for them.
            if (result.isCanceled) {
                result.commentCancel = cursor.getString(cursor.getColumnIndex("CommentCancel"))
                result.parentID = cursor.getInt(cursor.getColumnIndex("ParentServerID"))
                result.deliveryReasonCancel = DeliveryReasonCancel()
                result.deliveryReasonCancel!!.serverID = cursor.getInt(cursor.getColumnIndex("DeliveryReasonCancelServerID"))
                result.deliveryReasonCancel!!.value = cursor.getString(cursor.getColumnIndex("DeliveryReasonCancelValue"))
            }
            // PercentOfSale is the one optional column: getColumnIndex returns -1 when the query
            // lacks it, and the detail then keeps its default percentOfSale.
            if (cursor.getColumnIndex("PercentOfSale") != -1)
                result.percentOfSale = cursor.getDouble(cursor.getColumnIndex("PercentOfSale"))

            return result
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Null signals a row that could not be mapped; the list methods skip it and the
            // single-row getters return it.
            return null
        }
    }

    /**
     * Вернуть количество отменённой Детали Поставки в родительскую строку
     */
    fun recancelDetail(canceledDetail: DeliveryDetail): Boolean {
        try {
            // Добавляем количество отменённой строки к родительской
            val deliveryDetail = getByRowID(canceledDetail.parentID)
            if (deliveryDetail != null) {
                // Example: parent Qty 8 and cancellation Qty 2 give the parent Qty 10 before the
                // cancellation row is deleted.
                deliveryDetail.qty += canceledDetail.qty

                // The parent is written first and the cancellation row deleted after; if the
                // parent row is not found, nothing is changed and false is returned.
                updateInDBRowID(deliveryDetail)
                // Удаляем отменённую строку
                deleteByRowId(canceledDetail.innerID)
                return true
            }
        } catch (ex: java.lang.Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_cancel_item_from_delivery), ex.message)
        }
        // Reached when the parent row was not found or an exception was thrown.
        return false
    }

    /**
     * Получить объект Деталь Поставки из БД по RowID
     */
    fun getByRowID(rowID: Int): DeliveryDetail? {
        var result: DeliveryDetail? = null
        try {
            // Reads one row by local ID with all cancel fields, whatever its IsCanceled value. The
            // result is null when no row has that ID or its article is missing from ArtChars
            // because of the INNER JOIN.
            val sqlStr = "SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                    "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                    "         IFNULL(dd.Qty, 0) as Qty,\n" +
                    "         0 as QtyCanceled,\n" +
                    "         IFNULL(dd.Price, 0) as Price,\n" +
                    "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                    "         IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                    "         IFNULL(dd.NDS, 0) as NDS,\n" +
                    "         IFNULL(dd.CommentCancel, '') as CommentCancel,\n" +
                    "         IFNULL(dd.IsCanceled, 0) as IsCanceled,\n" +
                    "         IFNULL(dd.Parent_ServerID, 0) as ParentServerID,\n" +
                    "         IFNULL(dd.FiscalTags, '') as FiscalTags,\n" +
                    "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                    "         IFNULL(ac.Name, '') AS Name,\n" +
                    "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                    "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "         IFNULL(ac.NDS, 0) AS CardNDS,\n" +
                    "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "         IFNULL(dd.DeliveryReasonCancel_ServerID, 0) as DeliveryReasonCancelServerID,\n" +
                    "         IFNULL(drc.Value, 0) as DeliveryReasonCancelValue\n" +
                    "FROM (\n" +
                    "  SELECT ID,\n" +
                    "          Qty,\n" +
                    "          Price,\n" +
                    "          SumOfSale,\n" +
                    "          PercentOfSale,\n" +
                    "          NDS,\n" +
                    "          ServerID,\n" +
                    "          ArtChar_ServerID,\n" +
                    "          IsCanceled,\n" +
                    "          DeliveryReasonCancel_ServerID,\n" +
                    "          CommentCancel,\n" +
                    "          Parent_ServerID,\n" +
                    "          FiscalTags\n" +
                    "  FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                    "  WHERE ID = $rowID\n" +
                    "  ORDER BY IFNULL(DeliveryReasonCancel_ServerID, 0)\n" +
                    ") as dd\n" +
                    "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_DeliveryReasonsCancel} AS drc ON drc.ServerID = dd.DeliveryReasonCancel_ServerID"

            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr.toString(), null)
            // At most one row is expected for an ID; if several came back, the last one would be
            // kept.
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()

        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_item), ex.message)
        }

        return result
    }

    /**
     * Получить объект Деталь Поставки из БД по ServerID
     */
    fun getByServerID(serverID: Int): DeliveryDetail? {
        var result: DeliveryDetail? = null
        try {
            // Same shape as getByRowID but keyed by ServerID. Here both FiscalTags and
            // ArtCharFiscalTags are read from the ArtChars row, since the inner select does not
            // take FiscalTags from the detail row.
            val sqlStr = "SELECT   IFNULL(dd.ID, 0) AS RowID,\n" +
                "         IFNULL(dd.ServerID, 0) as ServerID,\n" +
                "         IFNULL(dd.Qty, 0) as Qty,\n" +
                "         0 as QtyCanceled,\n" +
                "         IFNULL(dd.Price, 0) as Price,\n" +
                "         IFNULL(dd.SumOfSale, 0) as SumOfSale,\n" +
                "         IFNULL(dd.PercentOfSale, 0) as PercentOfSale,\n" +
                "         IFNULL(dd.NDS, 0) as NDS,\n" +
                "         IFNULL(dd.CommentCancel, '') as CommentCancel,\n" +
                "         IFNULL(dd.IsCanceled, 0) as IsCanceled,\n" +
                "         IFNULL(dd.Parent_ServerID, 0) as ParentServerID,\n" +
                "         IFNULL(ac.ServerID, 0) AS ArtCharServerID,\n" +
                "         IFNULL(ac.Name, '') AS Name,\n" +
                "         IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                "         IFNULL(ac.FiscalTags, '') AS ArtCharFiscalTags,\n" +
                "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                "         IFNULL(ac.NDS, 0) AS CardNDS,\n" +
                "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                "         IFNULL(dd.DeliveryReasonCancel_ServerID, 0) as DeliveryReasonCancelServerID,\n" +
                "         IFNULL(drc.Value, 0) as DeliveryReasonCancelValue\n" +
                "FROM (\n" +
                "  SELECT ID,\n" +
                "          Qty,\n" +
                "          Price,\n" +
                "          SumOfSale,\n" +
                "          PercentOfSale,\n" +
                "          NDS,\n" +
                "          ServerID,\n" +
                "          ArtChar_ServerID,\n" +
                "          IsCanceled,\n" +
                "          DeliveryReasonCancel_ServerID,\n" +
                "          CommentCancel,\n" +
                "          Parent_ServerID\n" +
                "  FROM ${SQLiteDB.TABLE_DeliveryDetails}\n" +
                "  WHERE ServerID = $serverID\n" +
                "  ORDER BY IFNULL(DeliveryReasonCancel_ServerID, 0)\n" +
                ") as dd\n" +
                "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON dd.ArtChar_ServerID = ac.ServerID\n" +
                "LEFT JOIN ${SQLiteDB.TABLE_DeliveryReasonsCancel} AS drc ON drc.ServerID = dd.DeliveryReasonCancel_ServerID"

            val cursor = SQLiteDB.getInstance().rawQuery(sqlStr, null)
            while (cursor.moveToNext()) {
                // If several rows share the ServerID, the last one returned is kept.
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_item), ex.message)
        }
        return result
    }

    /**
     * Поиск локального идентификатора Детали Поставки по серверному
     */
    fun getDeliveryDetailRowIdByServerId(serverId: Int): Int {
        var result = 0
        try {
            // Returns 0 when no row has this ServerID, which callers can tell apart from a real ID
            // because SQLite assigns rowids from 1.
            val sql = "SELECT ID FROM ${SQLiteDB.TABLE_DeliveryDetails} WHERE ServerID = $serverId"
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            // use closes the cursor even if reading throws.
            cursor.use {
                while (it.moveToNext()) {
                    result = it.getInt(it.getColumnIndex("ID"))
                }
            }
        } catch (ex: Exception) {
            // Errors here go to ExceptionModel.logException with the DATABASE source instead of
            // being shown, and the result stays 0.
            ExceptionModel.logException(DMEnums.ExceptionSource.DATABASE, ex)
        }
        return result
    }

    /**
     * Collects the local IDs of every row of one delivery, cancelled rows included, in the order
     * SQLite returns them.
     */
    fun getDeliveryDetailsRowIds(deliveryServerId: Int): List<Int> {
        val result: MutableList<Int> = mutableListOf()
        try {
            // trimMargin strips the leading whitespace and the | markers, leaving plain SQL lines.
            val sql =
                """
                |SELECT IFNULL(ID, 0) AS RowID 
                |FROM ${SQLiteDB.TABLE_DeliveryDetails} 
                |WHERE Delivery_ServerID = $deliveryServerId
                """.trimMargin()

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
            cursor.use {
                while (it.moveToNext()) {
                    val id = it.getInt(it.getColumnIndex("RowID"))
                    // IFNULL turns a NULL ID into 0, and the id > 0 check drops such values, so
                    // only real row IDs are returned.
                    if(id > 0) result.add(id)
                }
            }
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_items), ex.message)
        }
        return result
    }

}
