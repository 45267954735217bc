/*
 * Supplies the SQL text that QueryExecutor passes to rawQuery; implementations may rebuild the
 * string on each read.
 */
package com.galnodex.datamobile.trade.data.db.sql

interface Query {
    val query: String
}
