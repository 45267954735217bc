/*
 * Marks a code as TOBACCO_BLOCK and rebuilds it as the prefix and the first 25 characters. Then
 * come a ten-character block at 25..34 and any remainder, each after a group separator.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

class TobaccoBlockMarking(
    barcode: String,
    isNeedValidateCorrectKM: Boolean,
    markingMask: MarkingMask
) : TobaccoMarking(
    barcode, isNeedValidateCorrectKM, markingMask
) {
    override val type: Type = Type.TOBACCO_BLOCK

    override fun joinWithSpecialSymbols(): String {
        val result = StringBuilder()
        result.append("\u00e8")
        result.append(barcode.substring(0..24))
        // Example: a 40-character code gives the prefix, 25 characters, a separator, 10
        // characters, a separator and 5 characters. Lengths 26 to 34 emit only the first 25
        // characters.
        if (barcode.length >= 35) {
            // Group separator before each following block
            result.append("\u001d")
            result.append(barcode.substring(25..34))
        }
        if (barcode.length > 35) {
            result.append("\u001d")
            result.append(barcode.substring(35))
        }
        return result.toString()
    }
}
