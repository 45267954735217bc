/*
 * Turns the cursor's current row into a map from each given column name to that column's value as
 * text.
 */
package com.galnodex.datamobile.trade.data.db.mappers

import android.database.Cursor

class CursorToMapMapper(private val columns: List<String>) : ICursorToDataMapper<Map<String, String>> {
    override fun map(cursor: Cursor): Map<String, String> {
        return HashMap<String, String>().apply {
            columns.forEach {
                // getColumnIndex returns -1 for a name absent from the result, so every name
                // passed in must be selected by the query.
                this[it] = cursor.getString(cursor.getColumnIndex(it))
            }
        }
    }
}
