/*
 * Builds a query that reads the stored CREATE TABLE text for one table from sqlite_master. It
 * doubles single quotes in the name so the name stays one SQL string literal: O'Brien becomes
 * 'O''Brien'.
 */
package com.galnodex.datamobile.trade.data.db.sql

class SelectCreationQueryByTableSql(private val tableName: String) : Query {
    override val query: String
        get() = """|SELECT
            |   sql
            |FROM sqlite_master
            |WHERE
            |   type = 'table'
            |   AND tbl_name = '${tableName.replace("'", "''")}'
        """.trimMargin()
}
