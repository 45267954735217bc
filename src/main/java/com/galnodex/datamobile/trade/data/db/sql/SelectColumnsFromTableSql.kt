/*
 * Builds a SELECT over the given columns, joined once at construction. For example, [id, name] and
 * table goods give "SELECT id, name FROM goods".
 */
package com.galnodex.datamobile.trade.data.db.sql

class SelectColumnsFromTableSql(columns: List<String>, private val table: String) : Query {

    private val columnsQuery = columns.joinToString(", ")

    override val query: String
        get() = "SELECT $columnsQuery FROM $table"
}
