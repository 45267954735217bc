/*
 * Marks a code as SHOES_NEW and rebuilds it as the prefix and the first 31 characters. Then come a
 * six-character block at 31..36 and any remainder, each after a group separator.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

class ShoesNewMarking(
    barcode: String,
    isNeedValidateCorrectKM: Boolean,
    markingMask: MarkingMask
) : ShoesMarking(
    barcode, isNeedValidateCorrectKM, markingMask
) {
    override val type: Type = Type.SHOES_NEW

    override fun joinWithSpecialSymbols(): String {
        val result = StringBuilder()
        result.append("\u00e8")
        result.append(barcode.substring(0..30))
        // Example: a 45-character code gives the prefix, 31 characters, a separator, 6 characters,
        // a separator and 8 characters.
        if (barcode.length >= 37) {
            // Group separator before each following block
            result.append("\u001d")
            result.append(barcode.substring(31..36))
        }
        if (barcode.length > 37) {
            result.append("\u001d")
            result.append(barcode.substring(37))
        }
        return result.toString()
    }
}
