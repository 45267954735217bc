/*
 * Converts the row a cursor currently points at into one value of type To; QueryExecutor calls it
 * once per row it maps.
 */
package com.galnodex.datamobile.trade.data.db.mappers

import android.database.Cursor

interface ICursorToDataMapper<To> {
    fun map(cursor: Cursor): To
}
