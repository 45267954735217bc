package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.extensions.toSql
import com.galnodex.datamobile.trade.common.extensions.toSqlNotNull
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ExceptionSource
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB.TABLE_OrderDetails
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB.TABLE_OrderDetailsBarcode
import com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString
import com.galnodex.datamobile.trade.common.helpers.Utils.showError
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode

/**
 * Локальный репозиторий штрихкодов строк заказа.
 */
class OrderDetailsBarcodeLocalRepo {

    /**
     * Вставка записи в БД.
     * @param deliveryDetailsBarcode - штрихкод, который добавляется в БД.
     * @return 	Boolean - результат вставки записи в бд.
     */
    fun insertInDB(deliveryDetailsBarcode: OrderDetailsBarcode): Boolean {
        // Returns true unless execSQL throws. On failure the user sees an error message and false
        // is returned.
        var result = true
        try {
            // ID is not in the column list, so its value comes from the table definition. The
            // numeric IDs are written as plain numbers, and the text fields and Coef are written
            // as SQL literals by the extension functions.
            val SQL = """
                |INSERT INTO $TABLE_OrderDetailsBarcode 
                |   (OrderDetails_ID, ServerID, ArtChar_ID, BarcodeRaw, BarcodeFull, BarcodeKiz, BarcodeGs1, Coef)  
                |VALUES (
                |   ${deliveryDetailsBarcode.orderDetails_ID},
                |   ${deliveryDetailsBarcode.serverID},
                |   ${deliveryDetailsBarcode.artChar_ID},
                |   ${deliveryDetailsBarcode.barcodeRaw.toSqlNotNull()},
                |   ${deliveryDetailsBarcode.barcodeFull.toSqlNotNull()},
                |   ${deliveryDetailsBarcode.barcodeKiz.toSqlNotNull()},
                |   ${deliveryDetailsBarcode.barcodeGs1.toSqlNotNull()},
                |   ${deliveryDetailsBarcode.coef.toSql()}
                |)
                """.trimMargin()
            SQLiteDB.getInstance().execSQL(SQL)
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_insert_order_item), ex.message)
            result = false
        }
        return result
    }

    /**
     * Вставка записи в БД или обновление в случае, если запись в БД уже существует.
     * @param orderDetailsBarcode - штрихкод заказа, который добавляется в БД.
     * @return 	Boolean - результат вставки записи в бд.
     */
    fun insertOrUpdate(orderDetailsBarcode: OrderDetailsBarcode): Boolean {
        // Stays false if the count query throws, and then neither insert nor update runs. Failures
        // here are only logged; the user sees no message.
        var result = false
        try {
            val sqlFullBarcode = orderDetailsBarcode.barcodeFull.toSqlNotNull()
            // Only barcodeFull of the incoming record is compared, but it is checked against the
            // BarcodeRaw, BarcodeFull and BarcodeKiz columns. A code stored in any of these forms
            // counts as already present on the line.
            val existCountSQL = """
                |SELECT COUNT(OrderDetails_ID) AS Qty  
                |FROM $TABLE_OrderDetailsBarcode 
                |WHERE OrderDetails_ID = ${orderDetailsBarcode.orderDetails_ID}  
                |    AND (BarcodeRaw = $sqlFullBarcode
                |       OR BarcodeFull = $sqlFullBarcode
                |       OR BarcodeKiz = $sqlFullBarcode)
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(existCountSQL, null)
            var rowCount = 0
            // COUNT always returns exactly one row, so this loop runs once. With no matches
            // rowCount is 0.
            while (cursor.moveToNext()) {
                rowCount = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            // A match on any of the three barcode columns updates only the rows of this order
            // line that hold this barcode. With no match a new row is inserted.
            result = if (rowCount > 0) {
                updateInDBByServerID(orderDetailsBarcode)
            } else
                insertInDB(orderDetailsBarcode)
        } catch (ex: Exception) {
            ExceptionModel.logException(ExceptionSource.DATABASE, ex)
        }
        return result
    }

    /**
     * Проверка существования строки данных.
     * @param orderID - внутренний идентификатор заказа.
     * @param barcode - штрихкод, значение которого проверяется на существование.
     * @return 	Boolean -  существует ли данный штрихкод в заказе.
     */
    fun getRowExistByOrderIDAndBarcode(orderID: Int, barcode: String): Boolean {
        var result = false
        try {
            var rowExist = 0
            val sqlBarcode = barcode.toSqlNotNull()
            val SQL = """
                |SELECT COUNT(odb.ID) AS Qty  
                |FROM $TABLE_OrderDetailsBarcode AS odb  
                |LEFT JOIN $TABLE_OrderDetails AS od  
                |   ON od.ID = odb.OrderDetails_ID  
                |WHERE od.Order_ID = $orderID 
                |   AND (odb.BarcodeRaw = $sqlBarcode
                |       OR odb.BarcodeFull = $sqlBarcode
                |       OR odb.BarcodeKiz = $sqlBarcode)
                """.trimMargin()
            // Получаем количество строк, есть ли такой же dataMatrix по позиции.
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                rowExist = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            result = rowExist > 0
        } catch (ex: Exception) {
            ExceptionModel.logException(ExceptionSource.DATABASE, ex)
        }
        return result
    }

    /**
     * Проверка существования строки данных.
     * @param orderDetailsID - внутренний идентификатор строки заказа.
     * @param barcode - штрихкод, значение которого проверяется на существование.
     * @return 	Boolean -  существует ли данный штрихкод в заказе.
     */
    fun getRowExistByOrderDetailAndBarcode(orderDetailsID: Int, barcode: String): Boolean {
        var result = false
        try {
            var orderID = 0
            var rowExist = 0
            val sqlBarcode = barcode.toSqlNotNull()
            // This first resolves which order the line belongs to. If the line is not found,
            // orderID stays 0, and the second query then searches order 0.
            var SQL = """SELECT od.Order_ID AS OrderID FROM 
$TABLE_OrderDetails AS od 
 WHERE od.ID = $orderDetailsID"""
            var cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                orderID = cursor.getInt(cursor.getColumnIndex("OrderID"))
            }
            cursor.close()
            // The count covers the whole order, not just this line. A barcode attached to another
            // line of the same order also makes the result true.
            SQL = """
                |SELECT COUNT(odb.ID) AS Qty  
                |   FROM $TABLE_OrderDetailsBarcode AS odb  
                |LEFT JOIN $TABLE_OrderDetails AS od  
                |   ON od.ID = odb.OrderDetails_ID  
                |WHERE od.Order_ID = $orderID 
                |   AND (odb.BarcodeRaw = $sqlBarcode
                |       OR odb.BarcodeFull = $sqlBarcode
                |       OR odb.BarcodeKiz = $sqlBarcode)
                """.trimMargin()
            // Получаем количество строк, есть ли такой же dataMatrix по позиции.
            cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                rowExist = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            result = rowExist > 0
        } catch (ex: Exception) {
            ExceptionModel.logException(ExceptionSource.DATABASE, ex)
        }
        return result
    }

    /**
     * Возвращает количество штрихкодов на заказе, равных переданному
     * @param orderId - ID заказа.
     * @param barcode - штрихкод, по которому идёт подсчёт.
     * @return 	Int -  количество штрихкодов заказа.
     */
    fun getKmCountOnDoc(orderId: Int, barcode: String): Int {
        var result = 0
        try {
            var rowExist = 0
            val sqlBarcode = barcode.toSqlNotNull()
            val SQL = """
                |SELECT COUNT(odb.BarcodeRaw) AS Qty  
                |   FROM $TABLE_OrderDetailsBarcode AS odb  
                |LEFT JOIN $TABLE_OrderDetails AS od  
                |   ON  odb.OrderDetails_ID = od.ID 
                |WHERE od.Order_ID = $orderId
                |   AND (odb.BarcodeRaw = $sqlBarcode
                |       OR odb.BarcodeFull = $sqlBarcode
                |       OR odb.BarcodeKiz = $sqlBarcode)
                """.trimMargin()
            // Получаем количество строк, есть ли такой же dataMatrix по позиции.
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                rowExist = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
            result = rowExist
        } catch (ex: Exception) {
            ExceptionModel.logException(ExceptionSource.DATABASE, ex)
        }
        return result
    }

    /**
     * Удаление записи из БД.
     * @param rowID - внутренний идентификатор штрихкода заказа, который удаляется.
     * @return 	Boolean - результат удаления записи.
     */
    fun deleteFromDBByRowID(rowID: Int): Boolean {
        // Stays true even when no row has this ID, because a DELETE that removes nothing does not
        // throw.
        var result = true
        try {
            SQLiteDB.getInstance()
                .execSQL("DELETE FROM $TABLE_OrderDetailsBarcode WHERE ID = $rowID")
        } catch (ex: Exception) {
            ex.printStackTrace()
            showError(getResourcesString(R.string.res_error_delete_data_matrix), ex.message)
            result = false
        }
        return result
    }

    /**
     * Удаляет все записи по внутреннему ID строки заказа.
     * @param orderDetailsId - внутренний идентификатор строки заказа.
     * @return 	Boolean - результат удаления записи.
     */
    fun deleteByOrderDetailId(orderDetailsId: Int): Boolean {
        // Removes every barcode row of the order line, whatever its ServerID.
        var result = true
        try {
            SQLiteDB.getInstance()
                .execSQL("DELETE FROM $TABLE_OrderDetailsBarcode WHERE OrderDetails_ID = $orderDetailsId")
        } catch (ex: Exception) {
            ex.printStackTrace()
            showError(getResourcesString(R.string.res_error_delete_data_matrix), ex.message)
            result = false
        }
        return result
    }

    /**
     * Изменение записей в БД по внутреннему идентификатору строки заказа и штрихкоду.
     * @param orderDetailsBarcode - штрихкод заказа, который изменяется в БД.
     * @return 	Boolean - результат изменения записи.
     */
    fun updateInDBByServerID(orderDetailsBarcode: OrderDetailsBarcode): Boolean {
        var result = true
        try {
            val fullBarcode = orderDetailsBarcode.barcodeFull ?: ""
            // Only the barcode columns and Coef change; ServerID and ArtChar_ID keep their stored
            // values. When a nullable field is null, the safe call yields null and the template
            // writes the word null, which SQLite reads as NULL. The column is cleared rather than
            // left as it was.
            val sql = """
                |UPDATE $TABLE_OrderDetailsBarcode
                |SET 
                |    BarcodeRaw = ${orderDetailsBarcode.barcodeRaw?.toSqlNotNull()},
                |    BarcodeFull = ${orderDetailsBarcode.barcodeFull?.toSqlNotNull()},
                |    BarcodeKiz = ${orderDetailsBarcode.barcodeKiz?.toSqlNotNull()},
                |    BarcodeGs1 = ${orderDetailsBarcode.barcodeGs1?.toSqlNotNull()},
                |    Coef = ${orderDetailsBarcode.coef?.toSql()}
                |WHERE OrderDetails_ID = ${orderDetailsBarcode.orderDetails_ID}
                |    AND (BarcodeRaw = ?
                |       OR BarcodeFull = ?
                |       OR BarcodeKiz = ?)
                """.trimMargin()
            SQLiteDB.getInstance().execSQL(sql, arrayOf(fullBarcode, fullBarcode, fullBarcode))
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_update_order_item), ex.message)
            result = false
        }
        return result
    }

    /**
     * Обновление идентификатора сервера.
     * @param orderDetailsBarcode - код маркировки заказа.
     * @return 	Boolean - результат обновления номера сервера.
     */
    fun updateServerID(orderDetailsBarcode: OrderDetailsBarcode): Boolean {
        var result = true
        try {
            // Matches by the local ID (innerID), and only ServerID is written.
            SQLiteDB.getInstance()
                .execSQL("""UPDATE $TABLE_OrderDetailsBarcode
SET 
 ServerID = ${orderDetailsBarcode.serverID} 
 WHERE ID = ${orderDetailsBarcode.innerID}""")
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_update_order_item), ex.message)
            result = false
        }
        return result
    }

    /**
     * Преобразование данных курсора в объект OrderDetailsBarcode.
     * @param cursor - содержимое курсора, полученного выполнением запроса к БД.
     * @return 	OrderDetailsBarcode - объект, где поля проинициализированы данными из курсора.
     * Соответствие полей объекта и наименований полей в системе приведено в запросах получения данных.
     */
    fun readFromCursor(cursor: Cursor): OrderDetailsBarcode? {
        // Columns are looked up by name, so the query must alias the ID column as RowID; every
        // query in this class does. Any exception while reading gives null rather than a partly
        // filled object, and the list readers skip null entries.
        return try {
            OrderDetailsBarcode().apply {
                innerID = cursor.getInt(cursor.getColumnIndex("RowID"))
                serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                orderDetails_ID = cursor.getInt(cursor.getColumnIndex("OrderDetails_ID"))
                artChar_ID = cursor.getInt(cursor.getColumnIndex("ArtChar_ID"))
                barcodeRaw = cursor.getString(cursor.getColumnIndex("BarcodeRaw"))
                barcodeFull = cursor.getString(cursor.getColumnIndex("BarcodeFull"))
                barcodeKiz = cursor.getString(cursor.getColumnIndex("BarcodeKiz"))
                barcodeGs1 = cursor.getString(cursor.getColumnIndex("BarcodeGs1"))
                // A NULL Coef is read as 0.0. NULL barcode columns come back as null strings.
                coef = cursor.getDouble(cursor.getColumnIndex("Coef"))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Получение кода маркировки заказа по внутреннему уникальному идентификатору строки.
     * @param rowID - Внутренний идентификатор записи кода маркировки заказа.
     * @return 	OrderDetailsBarcode - код маркировки заказа.
     */
    fun getByRowID(rowID: Int): OrderDetailsBarcode? {
        var result: OrderDetailsBarcode? = null
        try {
            val SQL = """
                |SELECT   
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    IFNULL(OrderDetails_ID, 0) as OrderDetails_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM $TABLE_OrderDetailsBarcode
                |WHERE ID = $rowID
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                result = this.readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            // An error shows a message and returns null, the same result as when no row is found.
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }

    /**
     * Получение кода маркировки заказа по идентификатору сервера.
     * @param serverID - Идентификатор записи кода маркировки заказа на сервере.
     * @return 	OrderDetailsBarcode - код маркировки заказа.
     */
    fun getByServerID(serverID: Int): OrderDetailsBarcode? {
        var result: OrderDetailsBarcode? = null
        try {
            val SQL = """
                |SELECT   
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    IFNULL(OrderDetails_ID, 0) as OrderDetails_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM $TABLE_OrderDetailsBarcode
                |WHERE ServerID = $serverID
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            // ServerID is not filtered to a single row here. If several rows share it, the last
            // row returned wins.
            while (cursor.moveToNext()) {
                result = this.readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }

    /**
     * Получение кода маркировки строки заказа по внутреннему идентификатору строки и ШК.
     * @param orderDetailsID - ID строки заказа
     * @param barcode - ШК
     * @return 	OrderDetailsBarcode - код маркировки заказа.
     */
    fun getByRowIdAndBarcode(
        orderDetailsID: Int,
        barcode: String
    ): OrderDetailsBarcode? {
        var result: OrderDetailsBarcode? = null
        try {
            val sqlBarcode = barcode.toSqlNotNull()
            val SQL = """
                |SELECT   
                |    IFNULL(odb.ID, 0) AS RowID,
                |    IFNULL(odb.ServerID, 0) AS ServerID,
                |    IFNULL(odb.ArtChar_ID, 0) as ArtChar_ID,
                |    IFNULL(odb.OrderDetails_ID, 0) as OrderDetails_ID,
                |    odb.BarcodeRaw as BarcodeRaw,
                |    odb.BarcodeFull as BarcodeFull,
                |    odb.BarcodeKiz as BarcodeKiz,
                |    odb.BarcodeGs1 as BarcodeGs1,
                |    odb.Coef AS Coef
                |FROM $TABLE_OrderDetailsBarcode as odb
                |WHERE OrderDetails_ID = $orderDetailsID
                |    AND (odb.BarcodeRaw = $sqlBarcode
                |       OR odb.BarcodeFull = $sqlBarcode
                |       OR odb.BarcodeKiz = $sqlBarcode)
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            // Several rows of one line can match the barcode; the last one read is returned.
            while (cursor.moveToNext()) {
                result = this.readFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }

    /**
     * Получение исходных значений штрихкодов строки заказа.
     * @param detailId - внутренний идентификатор строки заказа.
     * @return 	List<String> - список исходных штрихкодов.
     */
    fun getRawBarcodesByOrderDetailsId(detailId: Int): List<String> {
        // On error or when there are no rows, an empty list is returned, never null.
        var result = mutableListOf<String>()
        try {
            // This string has no margin characters, so trimMargin only drops the first and last
            // blank lines. The indentation stays, which SQL ignores.
            val SQL = """
                SELECT   
                    IFNULL(BarcodeRaw, '') as BarcodeRaw
                FROM $TABLE_OrderDetailsBarcode
                WHERE OrderDetails_ID = $detailId
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                // Never null, because IFNULL maps a NULL raw barcode to an empty string. Such rows
                // still appear in the list as empty strings.
                val barcode = cursor.getString(cursor.getColumnIndex("BarcodeRaw"))
                result.add(barcode)
            }
            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }

    /**
     * Получение штрихкодов строки заказа по её внутреннему идентификатору.
     * @param orderDetail_Id - внутренний идентификатор строки заказа.
     * @return 	List<OrderDetailsBarcode> - список штрихкодов строки заказа.
     */
    fun getListByOrderDetailID(orderDetail_Id: Int): List<OrderDetailsBarcode> {
        // Empty on error or with no rows. Rows that fail to read are left out, so the size can be
        // smaller than the row count.
        var result = mutableListOf<OrderDetailsBarcode>()
        try {
            val SQL = """
                |SELECT   
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    IFNULL(OrderDetails_ID, 0) as OrderDetails_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM $TABLE_OrderDetailsBarcode
                |WHERE OrderDetails_ID = $orderDetail_Id
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                val value = readFromCursor(cursor)
                value?.let { result.add(it) }
            }
            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }


    /**
     * Получение количества КМ в строке заказа по внутреннему идентификатору строке заказа.
     * @param orderDetail_Id - внутренний идентификатор строки заказа.
     * @return 	Int -  количество КМ в строке заказа.
     */
    fun getOrderDetailBarcodesQtyByOrderDetailID(orderDetail_Id: Int): Int {
        var size = 0
        try {
            // Counts all barcode rows of the line, including rows with NULL barcode columns, since
            // COUNT is taken on ID.
            val SQL = "SELECT COUNT(ddb.ID) AS Qty\n" +
                    "FROM $TABLE_OrderDetailsBarcode as ddb\n" +
                    "WHERE ddb.OrderDetails_ID = " + orderDetail_Id
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                size = cursor.getInt(cursor.getColumnIndex("Qty"))
            }
            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return size
    }

    /**
     * Перечень всех штрихкодов строки заказа.
     * @param orderDetail - строка заказа.
     * @return 	ArrayList<OrderDetailsBarcode> - список штрихкодов строки заказа.
     */
    fun getList(orderDetail: OrderDetail): java.util.ArrayList<OrderDetailsBarcode> {
        // Same selection as getListByOrderDetailID, keyed by the line's innerID, but returned as
        // an ArrayList.
        val result = java.util.ArrayList<OrderDetailsBarcode>()
        try {
            val SQL = """
                |SELECT    
                |    IFNULL(ID, 0) AS RowID,
                |    IFNULL(ServerID, 0) AS ServerID,
                |    IFNULL(OrderDetails_ID, 0) as OrderDetails_ID,
                |    IFNULL(ArtChar_ID, 0) as ArtChar_ID,
                |    BarcodeRaw as BarcodeRaw,
                |    BarcodeFull as BarcodeFull,
                |    BarcodeKiz as BarcodeKiz,
                |    BarcodeGs1 as BarcodeGs1,
                |    Coef AS Coef
                |FROM $TABLE_OrderDetailsBarcode
                |WHERE OrderDetails_ID = ${orderDetail.innerID}
                """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(SQL, null)
            while (cursor.moveToNext()) {
                val value = readFromCursor(cursor)
                value?.let { result.add(it) }
            }
            cursor.close()
        } catch (ex: Exception) {
            showError(getResourcesString(R.string.res_error_get_order_item), ex.message)
        }
        return result
    }
}
