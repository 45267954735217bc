/*
 * Stores and reads product characteristics (ArtChar) in the local SQLite database, reached on
 * every call through SQLiteDB.getInstance(). Writes (insert, update, delete) catch their own
 * exceptions, print them and show a localized error through Utils.showError. Update and delete
 * report success as a Boolean. Every read builds its SQL by hand, joins ArtChars to Prices, and
 * sometimes to Barcodes, Arts or ComplexArtChars. Each result row then goes through
 * readFromCursor, which maps the row to an ArtChar by column name. Single-item reads walk the
 * whole cursor and keep the last row, so joins that produce several rows resolve to the last one
 * returned.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Price
import com.galnodex.datamobile.trade.common.objects.PropertyValue

class ArtCharLocalRepo {

    // region --- INSERT ---

    fun insertInDB(artChar: ArtChar) {
        try {
            // A zero serverID only shows a message; execution still continues to build and run the
            // insert.
            if (artChar.serverID == 0) {
                Utils.showError("Нулевой ArtCharID в artChar")
            }

            val db = SQLiteDB.getInstance()
            // Only Name is bound as a parameter. The other values are written into the text: NDS
            // goes through DMEnums.NDS.ndsToInt, a null subjectType is stored as 0, and
            // fiscalTagsJson goes through Utils.getCorrectString before being quoted.
            val sql =
                "INSERT INTO ArtChars \r\n" +
                " (ServerID, \n" +
                "Name, \n" +
                "NDS, \n" +
                "Art_ServerID, \n" +
                "SubjectType, \n" +
                "FiscalTags) \n" +
                " VALUES( \n" +
                "'${artChar.serverID}', \n" +
                "?, \n'" +
                "${DMEnums.NDS.ndsToInt(artChar.nds)}', \n'" +
                "${artChar.artServerID}', \n" +
                "${artChar.subjectType?.value ?: 0}, \n'" +
                "${Utils.getCorrectString(artChar.fiscalTagsJson)}' \n" +
                ") "
            // The name is passed through a string template, so a null name is bound as the
            // four-letter text "null" rather than SQL NULL.
            db.execSQL(sql, arrayOf<Any?>("${artChar.name}"))

        } catch (e: Exception) {
            // The insert returns nothing, so a failure is visible only through the printed stack
            // trace and the shown error.
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_art_char), "${e.message}")
        }
    }

    // endregion

    // region --- UPDATE ---

    /** Обновление ArtChar по ServerID */
    fun updateInDBByServerID(artChar: ArtChar): Boolean {
        try {
            // As in insertInDB, a zero serverID shows a message but the update still runs.
            if (artChar.serverID == 0) {
                Utils.showError("Нулевой ArtCharID в ArtChar")
            }

            val db = SQLiteDB.getInstance()
            // The row is found by ServerID alone, and all editable columns are overwritten with
            // the values from artChar.
            val sql =
                "UPDATE ${SQLiteDB.TABLE_ArtChars}" +
                " \n SET \n" +
                "Name = ?, \n" +
                "NDS = '${DMEnums.NDS.ndsToInt(artChar.nds)}', \n" +
                "Art_ServerID = '${artChar.artServerID}', \n" +
                "SubjectType = ${artChar.subjectType?.value ?: 0}, \n" +
                "FiscalTags = '${Utils.getCorrectString(artChar.fiscalTagsJson)}' \n" +
                "WHERE ServerID = ${artChar.serverID}"
            db.execSQL(sql, arrayOf<Any?>("${artChar.name}"))
            // True means the statement ran without an exception, not that a row with this ServerID
            // existed and was changed.
            return true

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_art_char), "${e.message}")
            return false
        }
    }

    // endregion

    // region --- DELETE ---

    /** Удаление ArtChar по ServerID */
    fun deleteFromDBByServerID(artCharServerID: Int): Boolean {
        try {
            val db = SQLiteDB.getInstance()
            // Removes every row with this ServerID; when none exists the statement still succeeds
            // and true is returned.
            val sql = "DELETE FROM ${SQLiteDB.TABLE_ArtChars}" +
                    "\nWHERE ServerID = $artCharServerID"
            db.execSQL(sql)
            return true

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_art_char), "${e.message}")
            return false
        }
    }

    /** Удаление ArtChar по Art_ServerID */
    fun deleteFromDBByArtServerID(artID: Int): Boolean {
        try {
            val db = SQLiteDB.getInstance()
            // Removes all characteristics of one article in a single statement. Its failure
            // message reuses the article-delete resource string.
            val sql = "DELETE FROM ${SQLiteDB.TABLE_ArtChars}" +
                "\nWHERE Art_ServerID = $artID"
            db.execSQL(sql)
            return true

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_art), "${e.message}")
            return false
        }
    }

    // endregion

    // region --- SELECT ---

    /**
    Генерация списка ArtChar по категории и фильтру, или признаку комплекс
     * Если заполнен categoryServerID то список ограничивается товарами этой категории
     * Если признак комплекс то будет сгенерирован список характеристик ComplexArtChars
     */
    @Throws(Exception::class)
    fun getList(categoryServerID: Int?, filter: String?,  findComplex: Boolean,  complexParentID: Int): MutableList<ArtChar> {
        val data = mutableListOf<ArtChar>()
        var sql: String
        // Two query shapes share the same output columns, so readFromCursor can read either one.
        // The plain shape starts from ArtChars and fixes ComplexArtCharServerID to 0. The complex
        // shape starts from ComplexArtChars rows whose Parent_ServerID equals complexParentID.
        if (!findComplex) sql =
            "SELECT IFNULL(ac.ID, 0) AS RowID,\n"+
            "         IFNULL(ac.ServerID, 0) AS ServerID,\n"+
            "         0 AS ComplexArtCharServerID,\n"+
            "         IFNULL(ac.Name, '') AS Name,\n"+
            "         IFNULL(ac.NDS, '') AS NDS,\n"+
            "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n"+
            "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n"+
            "         IFNULL(ac.FiscalTags, 0) AS FiscalTags,\n"+
            "         IFNULL(p.Price, '') as Price,\n"+
            "         IFNULL(p.PriceSale, '') as PriceSale\n"+
            "FROM\n"+
            "${SQLiteDB.TABLE_ArtChars} AS ac\n" +
            (if (categoryServerID != null && categoryServerID > 0) {
                "INNER JOIN (\n"+
                "            SELECT * \n"+
                "            FROM ${SQLiteDB.TABLE_Arts}\n"+
                "            WHERE  Category_ServerID = \'${categoryServerID}\'\n"+
                "            ) AS A ON a.ServerID = ac.Art_ServerID \n"} else "") +
            "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON p.ArtChar_ServerID = ac.ServerID\n"+
            (if (!filter.isNullOrEmpty()) "\n WHERE $filter" else "")
        else sql =
            "SELECT IFNULL(ac.ID, 0) AS RowID,\n"+
            "         IFNULL(ac.ServerID, 0) AS ServerID,\n"+
            "         IFNULL(cac.ServerID, 0) AS ComplexArtCharServerID,\n"+
            "         IFNULL(ac.Name, '') AS Name,\n"+
            "         IFNULL(ac.NDS, '') AS NDS,\n"+
            "         IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n"+
            "         IFNULL(ac.SubjectType, 0) AS SubjectType,\n"+
            "         IFNULL(ac.FiscalTags, 0) AS FiscalTags,\n"+
            "         IFNULL(p.Price, '') as Price,\n"+
            "         IFNULL(p.PriceSale, '') as PriceSale\n"+
            "FROM\n"+
            "${SQLiteDB.TABLE_ComplexArtChars} AS cac\n"+
            "LEFT JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON ac.ServerID = cac.ArtChar_ServerID \n"+
            (if (categoryServerID != null && categoryServerID > 0) {
                "INNER JOIN (\n"+
                "            SELECT * \n"+
                "            FROM ${SQLiteDB.TABLE_Arts}\n"+
                "            WHERE  Category_ServerID = \'${categoryServerID}\'\n"+
                "            ) AS A ON a.ServerID = ac.Art_ServerID \n"} else "") +
            "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON p.ArtChar_ServerID = ac.ServerID \n"+
            "WHERE Parent_ServerID = $complexParentID \n"+
            "   AND NOT IFNULL(cac.ArtChar_ServerID, 0) = 0 \n"+
            (if (!filter.isNullOrEmpty()) "\n AND $filter" else "")

        // This method catches nothing and is declared to throw, so query errors reach the caller
        // instead of being shown here.
        val db = SQLiteDB.getInstance()
        val cursor: Cursor = db.rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val item = readFromCursor(cursor)
            // Rows that readFromCursor cannot map come back as null and are dropped, so the list
            // may hold fewer items than the cursor has rows.
            if (item != null) {
                data.add(item)
            }
        }
        cursor.close()
        return data
    }

    /**
     * Returns null when no row has this ServerID or when the query fails. With several price rows,
     * the loop leaves the last one as the result.
     */
    fun getByServerID(serverID: Int): ArtChar? {
        var result: ArtChar? = null
        try {
            val sql = "SELECT   IFNULL(ac.ID, 0) AS RowID,\n" +
                    "           IFNULL(ac.ServerID, 0) AS ServerID,\n" +
                    "           IFNULL(ac.Name, '') AS Name,\n" +
                    "           IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "           IFNULL(ac.NDS, 0) AS NDS,\n" +
                    "           IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "           IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                    "           IFNULL(p.Price, 0) as Price,\n" +
                    "           IFNULL(p.PriceSale, 0) as PriceSale\n" +
                    "FROM ${SQLiteDB.TABLE_ArtChars} AS ac\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON p.ArtChar_ServerID = ac.ServerID\n" +
                    "WHERE ac.ServerID = $serverID"

            val db = SQLiteDB.getInstance()
            val cursor: Cursor = db.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_art_char), e.message)
        }

        return result
    }

    /**
     * Unlike getByServerID, this joins Barcodes so that Coef and Unit_Name are filled; without a
     * barcode, Coef defaults to 1 and Unit_Name to an empty string.
     */
    fun getByRowID(rowId: Int): ArtChar? {
        var result: ArtChar? = null
        try {
            val sql = "SELECT   IFNULL(ac.ID, 0) AS RowID,\n" +
                    "           IFNULL(ac.ServerID, 0) AS ServerID,\n" +
                    "           IFNULL(ac.Name, '') AS Name,\n" +
                    "           IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "           IFNULL(ac.NDS, 0) AS NDS,\n" +
                    "           IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "           IFNULL(ac.FiscalTags, '') AS FiscalTags,\n" +
                    "           IFNULL(b.Coef, 1) AS Coef,\n" +
                    "           IFNULL(b.Unit_Name, '') AS Unit_Name,\n" +
                    "           IFNULL(p.Price, 0) as Price,\n" +
                    "           IFNULL(p.PriceSale, 0) as PriceSale\n" +
                    "FROM ${SQLiteDB.TABLE_ArtChars} AS ac\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON p.ArtChar_ServerID = ac.ServerID\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Barcodes} AS b ON b.ArtChar_ServerID = ac.ServerID\n" +
                    "WHERE ac.ID = $rowId"

            val db = SQLiteDB.getInstance()
            val cursor: Cursor = db.rawQuery(sql, null)
            // A characteristic with several barcodes gives several rows, and only the last row's
            // unit and coefficient are kept.
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_art_char), e.message)
        }

        return result
    }

    /**
     * Starting from Barcodes with an inner join returns only characteristics that carry exactly
     * this barcode; the barcode is bound as a parameter.
     */
    fun getListByBarcode(barcode: String): List<ArtChar> {
        val result = mutableListOf<ArtChar>()
        try {
            val sql = "SELECT IFNULL(ac.ID, 0) AS RowID,\n" +
                    "       IFNULL(ac.ServerID, 0) AS ServerID,\n" +
                    "       IFNULL(ac.Name, '') AS Name,\n" +
                    "       IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "       IFNULL(ac.NDS, 0) AS NDS,\n" +
                    "       IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "       IFNULL(ac.FiscalTags, 0) AS FiscalTags,\n" +
                    "       IFNULL(b.Coef, 1) AS Coef,\n" +
                    "       IFNULL(b.Unit_Name, '') AS Unit_Name,\n" +
                    "       IFNULL(p.Price, 0) as Price,\n" +
                    "       IFNULL(p.PriceSale, 0) as PriceSale\n" +
                    "FROM ${SQLiteDB.TABLE_Barcodes} AS b\n" +
                    "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON b.ArtChar_ServerID = ac.ServerID\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON p.ArtChar_ServerID = ac.ServerID\n" +
                    "WHERE b.Barcode = ?"

            val db = SQLiteDB.getInstance()
            val cursor: Cursor = db.rawQuery(sql, arrayOf(barcode))
            while (cursor.moveToNext()) {
                val item = readFromCursor(cursor)
                // Duplicate rows, for example from several price rows, are skipped through list
                // contains, which relies on ArtChar equality.
                if (item != null && !result.contains(item)) {
                    result.add(item)
                }
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_art_char), e.message)
        }

        return result
    }

    /**
     * Same query as getListByBarcode. When several characteristics share the barcode, only the
     * last row read is returned.
     */
    fun getByBarcode(barcode: String): ArtChar? {
        var result: ArtChar? = null
        try {
            val sql = "SELECT IFNULL(ac.ID, 0) AS RowID,\n" +
                    "       IFNULL(ac.ServerID, 0) AS ServerID,\n" +
                    "       IFNULL(ac.Name, '') AS Name,\n" +
                    "       IFNULL(ac.Art_ServerID, 0) AS ArtServerID,\n" +
                    "       IFNULL(ac.NDS, 0) AS NDS,\n" +
                    "       IFNULL(ac.SubjectType, 0) AS SubjectType,\n" +
                    "       IFNULL(ac.FiscalTags, 0) AS FiscalTags,\n" +
                    "       IFNULL(b.Coef, 1) AS Coef,\n" +
                    "       IFNULL(b.Unit_Name, '') AS Unit_Name,\n" +
                    "       IFNULL(p.Price, 0) as Price,\n" +
                    "       IFNULL(p.PriceSale, 0) as PriceSale\n" +
                    "FROM ${SQLiteDB.TABLE_Barcodes} AS b\n" +
                    "INNER JOIN ${SQLiteDB.TABLE_ArtChars} AS ac ON b.ArtChar_ServerID = ac.ServerID\n" +
                    "LEFT JOIN ${SQLiteDB.TABLE_Prices} AS p ON p.ArtChar_ServerID = ac.ServerID\n" +
                    "WHERE b.Barcode = ?"

            val db = SQLiteDB.getInstance()
            val cursor: Cursor = db.rawQuery(sql, arrayOf(barcode))
            while (cursor.moveToNext()) {
                result = readFromCursor(cursor)
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_art_char), e.message)
        }

        return result
    }

    /**
     * Turns the current cursor row into an ArtChar. Any exception, such as a missing required
     * column, is caught and gives null, so callers skip that row instead of failing.
     */
    private fun readFromCursor(cursor: Cursor): ArtChar? {
        return try {
            val item = ArtChar()
            item.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            item.name = cursor.getString(cursor.getColumnIndex("Name"))
            item.nds = DMEnums.NDS.doubleToNDS(cursor.getDouble(cursor.getColumnIndex("NDS")))
            item.artServerID = cursor.getInt(cursor.getColumnIndex("ArtServerID"))
            // The stored SubjectType number is used as an index into the enum's values(). For
            // example, 0 gives the first constant, and a number at or beyond the constant count
            // throws, which makes the row map to null.
            item.subjectType = DMEnums.SubjectType.values()[cursor.getInt(cursor.getColumnIndex("SubjectType"))]
            // A fresh Price is always attached, even when the left join found no price row and the
            // query supplied its default values.
            item.price = Price()
            item.price?.priceValue = cursor.getDouble(cursor.getColumnIndex("Price"))
            item.price?.priceSaleValue = cursor.getDouble(cursor.getColumnIndex("PriceSale"))
            item.fiscalTagsJson = cursor.getString(cursor.getColumnIndex("FiscalTags"))
            // Unit_Name and Coef are selected only by the queries that join Barcodes, so both are
            // read only when getColumnIndex finds the column.
            if (cursor.getColumnIndex("Unit_Name") > -1) {
                item.unitName= cursor.getString(cursor.getColumnIndex("Unit_Name"))
            }
            if (cursor.getColumnIndex("Coef") > -1) {
                item.coef = cursor.getDouble(cursor.getColumnIndex("Coef"))
            }
            item
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Возвращает ServerID характеристики продукта имеющей все переданные свойства
     * Если получить не удалось то вернет 0.
     * artID - ServerID товара
     */
    fun getServerIDByProperties(artID: Int, allProperties: List<PropertyValue>, selectedValue: PropertyValue): Int {
        var result = 0 // serverID характеристики
        try {
            // The selected value always takes the first placeholder. Every other property adds one
            // more, except those with the same property serverID as the selected one. For example,
            // three properties that include the selected one give "?, ?, ?" with three text
            // arguments.
            var sProperties = "?"
            val args = mutableListOf("${selectedValue.value}")
            for (prop in allProperties) {
                // Skipping the selected value's property keeps its old value out of the list, so
                // the search looks for the combination with the new selection in its place.
                if (prop.property.serverID == selectedValue.property.serverID) { continue }
                sProperties = "${sProperties}, ?"
                args.add("${prop.value}")
            }
            // Values are compared by text only, not paired with their property. A characteristic
            // matches when exactly allProperties.size of its PropertyValues rows hold values from
            // the list.
            val sql = "SELECT IFNULL(ac.ServerID, 0) AS ServerID\n" +
                "FROM ArtChars AS ac\n" +
                "WHERE Art_ServerID = $artID" +
                "        AND ac.ServerID IN (SELECT ArtChar_ServerID\n"+
                "                            FROM ${SQLiteDB.TABLE_PropertyValues}\n"+
                "                            WHERE Value IN ($sProperties)\n"+
                "                            GROUP BY ArtChar_ServerID\n"+
                "                            HAVING COUNT(Property_ServerID) = ${allProperties.size})"

            var cursor: Cursor
            val db = SQLiteDB.getInstance()
            // All arguments are bound as strings built from each value's string form.
            cursor = db.rawQuery(sql, args.toTypedArray())
            //Обходим циклом полученные записи
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("ServerID"))
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_art_chars), e.message)
        }

        return result
    }

    // endregion
}
