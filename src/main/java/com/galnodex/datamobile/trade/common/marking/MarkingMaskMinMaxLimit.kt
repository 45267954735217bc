/*
 * A mask variant that accepts a range of barcode lengths instead of one fixed length: min 29 and
 * max 31 give (?=.{29,31}$).
 */
package com.galnodex.datamobile.trade.common.marking

class MarkingMaskMinMaxLimit(
    mask: String,
    maskTail: String,
    matchType: MatchType,
    type: MarkingMask.Type,
    val minLength: Int?,
    val maxLength: Int? = null,
) : MarkingMask(mask, maskTail, null, matchType, type) {
    override val limitRegex: String
        get() = "(?=.{${this.minLength ?: ""},${this.maxLength ?: ""}}$)"
}
