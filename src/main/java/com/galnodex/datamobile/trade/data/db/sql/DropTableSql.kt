/*
 * Builds a DROP TABLE statement with the given table name inserted unquoted into the text.
 */
package com.galnodex.datamobile.trade.data.db.sql

class DropTableSql(private val table: String) : Query {
    override val query: String
        get() = "DROP TABLE $table"
}
