/*
 * Helpers that add margin-trimmed lines to a StringBuilder and render strings as hex.
 */
package com.galnodex.datamobile.trade.common.extensions

fun String.appendTo(stringBuilder: StringBuilder) {
    stringBuilder.append(trimMargin())
    stringBuilder.appendLine()
}

fun String.appendToIf(sb: StringBuilder, _if: Boolean) {
    if (_if) {
        sb.append(trimMargin())
        sb.appendLine()
    }
}

/**
 * "Hi" gives "48 69"; null input gives null.
 */
fun String?.toHex(): String? = this?.toByteArray()?.joinToString(" ") { "%02X".format(it) }
