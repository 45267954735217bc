package com.galnodex.datamobile.trade.common.extensions

/**
 * SQL literal of the value: NULL for null, a quoted string with doubled quotes for text, the
 * plain text of anything else (numbers).
 */
fun Any?.toSql(): String = when (this) {
    null -> "NULL"
    is String -> toSqlNotNull()
    else -> toString()
}

/** Quoted SQL string literal; null gives the empty string ''. */
fun String?.toSqlNotNull(): String = "'" + (this ?: "").replace("'", "''") + "'"
