package com.galnodex.datamobile.trade.interactors.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.interactor.UseCase
import com.galnodex.datamobile.trade.data.db.mappers.CursorToMapMapper
import com.galnodex.datamobile.trade.data.db.mappers.CursorToStringMapper
import com.galnodex.datamobile.trade.data.db.sql.DropTableSql
import com.galnodex.datamobile.trade.data.db.sql.QueryExecutor
import com.galnodex.datamobile.trade.data.db.sql.SelectColumnsFromTableSql
import com.galnodex.datamobile.trade.data.db.sql.SelectCreationQueryByTableSql

class RenameColumnUseCase(private val db: SQLiteDatabase) :
    UseCase<UseCase.None, RenameColumnUseCase.Params>() {

    data class Params(
        val tableName: String,
        val oldToNewColumnPairs: List<Pair<String, String>>
    )

    /**
     * Метод переименовывает колонку в реляционной БД SQLite.
     *
     * Пример использования:
     * ```
     * val renameColumnUseCase = RenameColumnUseCase(db)
     *
     * val params = RenameColumnUseCase.Params(
     *     tableName = "employees",
     *     oldToNewColumnPairs = listOf("country" to "country_name")
     * )
     *
     * renameColumnUseCase (params)
     * ```
     *
     * @param params Параметры, включающие в себя:
     * - [tableName] - имя таблицы
     * - [oldToNewColumnPairs] - пары (старое имя колонки, новое имя колонки)
     * @return Пустой результат [UseCase.None] в случае успеха или ошибка: [Failure.RenameDbTableFailure].
     */
    override fun execute(params: Params): Either<Failure, None> {
        try {
            // 1. Вытащили скрипт создания таблицы.
            val creationQuery = getCreationQuery(params.tableName)
            // 2. Создание нового имени временной таблицы.
            val tempTableName = params.tableName + "_temp"
            // 3. Переименование исходной таблицы во временную.
            db.execSQL("ALTER TABLE ${params.tableName} RENAME TO $tempTableName")
            // 4. Создать новую таблицу из скрипта, переименовав колонки.
            createOriginalTableWithRenamedColumns(creationQuery, params.oldToNewColumnPairs)
            // 5. Переместить строки из временной таблицы в новую таблицу.
            moveRowsFromTempTableToNewTable(tempTableName, params.tableName, params.oldToNewColumnPairs)
            // 6. Удаление временной таблицы.
            dropTable(tempTableName)
            return Either.Right(None)
        } catch (e: Exception) {
            e.printStackTrace()
            return Either.Left(Failure.RenameDbTableFailure(e))
        }
    }

    override suspend fun run(params: Params): Either<Failure, None> {
        return execute(params)
    }

    /**
     * Возвращает список названий всех колонок таблицы.
     */
    private fun getColumnNamesOfTable(table: String): List<String> {
        val cursor = db.rawQuery("PRAGMA table_info($table)", null)
        val columns = mutableListOf<String>()
        try {
            while (cursor.moveToNext()) {
                val columnName = cursor.getString(cursor.getColumnIndex("name"))
                columns.add(columnName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor.close()
        }
        return columns
    }

    /**
     * Возвращает скрипт создания таблицы.
     */
    private fun getCreationQuery(table: String): String {
        return QueryExecutor.getItem(
            db = db,
            selectQuery = SelectCreationQueryByTableSql(tableName = table),
            mapper = CursorToStringMapper()
        )!!
    }

    /**
     * Удаляет таблицу по [oldTable].
     */
    private fun dropTable(oldTable: String) {
        db.execSQL(DropTableSql(oldTable).query)
    }

    /**
     * Создаёт таблицу по скрипту [creationQuery] с колонками, переименованными согласно [renamedColumns].
     * @param creationQuery - Исходный скрипт создания таблицы.
     */
    private fun createOriginalTableWithRenamedColumns(
        creationQuery: String,
        renamedColumns: List<Pair<String, String>>
    ) {

        val columnsList = creationQuery.substringAfter("(").substringBeforeLast(")").split(",")
        val columns = mutableListOf<String>().apply {
            columnsList.forEach { add(it.replace("\n", "").trim()) }
        }
        val newColumns = mutableListOf<String>()

        columns.forEach { column ->

            val columnName = column.substringBefore(" ").trimStart(' ').trimEnd(' ')
            val columnType = column.substringAfter(" ")
            val renamedColumn = renamedColumns.firstOrNull { it.first == columnName }

            if (renamedColumn != null) {
                // Колонка переименована, начали сборку.
                newColumns.add("${renamedColumn.second} ${columnType}")
            } else {
                // Колонка не переименована, возвращаем как было.
                newColumns.add("$column")
            }
        }

        val newCreationQuery =
            ("${creationQuery.substringBefore("(")}" +
                    "(${newColumns.joinToString(", ")})" +
                    "")
                .trimMargin()

        db.execSQL(newCreationQuery)
    }

    /**
     * Переносит строки из временной таблицы во вновь созданную.
     * @param tempTable - Имя временной таблицы.
     * @param newTable - Имя новой таблицы.
     */
    private fun moveRowsFromTempTableToNewTable(
        tempTable: String,
        newTable: String,
        renamedColumns: List<Pair<String, String>>
    ) {
        val columns = getColumnNamesOfTable(tempTable)
        val rowsListMap = QueryExecutor.getList(
            db = db,
            selectQuery = SelectColumnsFromTableSql(columns = columns, table = tempTable),
            mapper = CursorToMapMapper(columns)
        )

        rowsListMap.forEach { rowMap ->

            val contentValues = ContentValues()

            rowMap.forEach { (key, value) ->
                val renamedColumn = renamedColumns.firstOrNull { it.first == key }

                if (renamedColumn != null) {
                    contentValues.put(renamedColumn.second, value)
                } else {
                    contentValues.put(key, value)
                }
            }
            db.insertOrThrow(newTable, null, contentValues)
        }
    }
}
