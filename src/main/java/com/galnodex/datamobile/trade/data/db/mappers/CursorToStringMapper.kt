/*
 * Reads the first column of the cursor's current row as a string, for queries that return one
 * value per row.
 */
package com.galnodex.datamobile.trade.data.db.mappers

import android.database.Cursor

class CursorToStringMapper : ICursorToDataMapper<String> {
    override fun map(cursor: Cursor): String {
        return cursor.getString(0)
    }
}
