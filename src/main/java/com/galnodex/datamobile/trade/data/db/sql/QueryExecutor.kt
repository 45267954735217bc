/*
 * Runs a Query on a SQLite database and turns result rows into values through a mapper: getList
 * maps every row, and getItem maps only the first. On KitKat and newer, use closes the cursor and
 * any exception from the query or the mapper reaches the caller. On older versions, finally closes
 * the cursor, and exceptions thrown while reading rows are printed and swallowed. The caller then
 * receives the rows mapped so far, or null.
 */
package com.galnodex.datamobile.trade.data.db.sql

import android.database.sqlite.SQLiteDatabase
import android.os.Build
import com.galnodex.datamobile.trade.data.db.mappers.ICursorToDataMapper

object QueryExecutor {

    fun <T> getList(
        db: SQLiteDatabase,
        selectQuery: Query,
        mapper: ICursorToDataMapper<T>
    ): List<T> {
        val data = mutableListOf<T>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Errors are not caught here, only the cursor is closed
            db.rawQuery(selectQuery.query, null).use { cursor ->
                while (cursor.moveToNext()) data += mapper.map(cursor)
            }
        } else {
            // rawQuery sits outside the try, so an error in the SQL text itself still propagates
            // to the caller.
            val cursor = db.rawQuery(selectQuery.query, null)

            try {
                while (cursor.moveToNext()) data += mapper.map(cursor)
            } catch(e: Exception) {
                // A failing row ends the loop; rows mapped before it stay in the returned list.
                e.printStackTrace()
            } finally {
                cursor.close()
            }
        }

        return data
    }

    /**
     * Returns the first row as mapped, or null when the query yields no rows.
     */
    fun <T> getItem(db: SQLiteDatabase, selectQuery: Query, mapper: ICursorToDataMapper<T>): T? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Errors are not caught here, only the cursor is closed
            return db.rawQuery(selectQuery.query, null).use { cursor ->
                if (cursor.moveToFirst()) mapper.map(cursor) else null
            }
        }

        val cursor = db.rawQuery(selectQuery.query, null)

        try {
            return if (cursor.moveToFirst()) mapper.map(cursor) else null
        } catch(e: Exception) {
            e.printStackTrace()
        } finally {
            cursor.close()
        }

        // Reached only when reading the first row threw and the exception was printed.
        return null
    }
}
