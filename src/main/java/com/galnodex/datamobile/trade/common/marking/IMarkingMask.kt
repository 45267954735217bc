/*
 * Describes a barcode mask that builds its own regular expression.
 */
package com.galnodex.datamobile.trade.common.marking

interface IMarkingMask {
    val limitRegex: String
    val kizRegex: String
    fun toRegex(): String
}
