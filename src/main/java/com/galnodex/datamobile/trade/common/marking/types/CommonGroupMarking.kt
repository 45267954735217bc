/*
 * Parses a common group code by fixed positions, assuming the 31-character 01, GTIN, 21, serial
 * start that the common group KIZ pattern describes. parseBarcode delegates to getInfoFromBC.
 * joinWithSpecialSymbols rebuilds the code with FNC1 and group separators at positions 31 and 37.
 * Codes shorter than 31 characters make the substring calls throw.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask
import java.util.HashMap

class CommonGroupMarking(
    barcode: String,
    isNeedValidateCorrectKM: Boolean = false,
    markingMask: MarkingMask,
) : Marking(
        barcode = barcode,
        isNeedValidateCorrectKM = isNeedValidateCorrectKM,
        markingMask = markingMask,
    ) {
    override val type = Type.COMMON_GROUP_MARK

    override fun parseBarcode(): HashMap<String, String> = getInfoFromBC()

    /**
     * The range 0..30 is inclusive, so this covers 31 characters, 2+14+2+13, ending after the
     * serial.
     */
    override fun getGTNSNPart(): String = barcode.substring(0..30)

    override fun getAfterSNPart(): String = barcode.substring(31)

    private fun getInfoFromBC(): HashMap<String, String> {
        val map = HashMap<String, String>()
        // A 0 at index 2 is the first GTIN digit; it is dropped, giving 13 digits from index 3,
        // otherwise all 14 from index 2.
        if (barcode[2] == '0') {
            map[Marking.KEY_GTIN] = barcode.substring(startIndex = 3, endIndex = 16)
        } else {
            map[Marking.KEY_GTIN] = barcode.substring(startIndex = 2, endIndex = 16)
        }
        map[Marking.KEY_SN] = barcode.substring(startIndex = 18, endIndex = 31)
        map[Marking.KEY_FULL] = barcode.substring(startIndex = 0, endIndex = 31)
        map[Marking.KEY_RAW] = barcode
        return map
    }

    /**
     * An 83-character code becomes FNC1, 31 characters, GS, the six characters 31 to 36, GS, and
     * the remaining 46; a code of exactly 37 characters gets only the first GS.
     */
    override fun joinWithSpecialSymbols(): String {
        val result = StringBuilder(SYMBOL_FNC1)
        result.append(barcode.substring(startIndex = 0, endIndex = 31))
        if (barcode.length >= 37) {
            result.append(SYMBOL_GS).append(barcode.substring(31, 37))
        }
        if (barcode.length > 37) {
            result.append(SYMBOL_GS).append(barcode.substring(37))
        }
        return result.toString()
    }
}
