/*
 * Marks a code as SHOES_OLD and rebuilds it as the prefix and characters 0..37 with no separator
 * between them. Then come a six-character block at 38..43 and any remainder, each after a
 * separator.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

class ShoesOldMarking(
    barcode: String,
    isNeedValidateCorrectKM: Boolean,
    markingMask: MarkingMask
) : ShoesMarking(
    barcode, isNeedValidateCorrectKM, markingMask
) {
    override val type: Type = Type.SHOES_OLD

    override fun joinWithSpecialSymbols(): String {
        val result = StringBuilder()
        result.append("\u00e8")
        result.append(barcode.substring(0..30))
        // This needs at least 38 characters, otherwise substring throws.
        result.append(barcode.substring(31..37))
        // Example: a 50-character code gives the prefix, 38 characters, a separator, 6 characters,
        // a separator and 6 characters.
        if (barcode.length >= 44) {
            // Group separator before each following block
            result.append("\u001d")
            result.append(barcode.substring(38..43))
        }
        if (barcode.length > 44) {
            result.append("\u001d")
            result.append(barcode.substring(44))
        }
        return result.toString()
    }
}
