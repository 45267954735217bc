/*
 * Parses and rebuilds a photo marking whose code and serial part is the first 38 characters. The
 * serial is the 20 characters at 18..37. When the string is rebuilt, a six-character block at
 * 38..43 and then any remainder follow, each after a group separator.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

class PhotoMarking(
    barcode: String,
    isNeedValidateCorrectKM: Boolean = false,
    markingMask: MarkingMask
) : Marking(
    barcode, isNeedValidateCorrectKM, markingMask
) {
    override val type: Type = Type.PHOTO

    override fun parseBarcode(): HashMap<String, String> {
        return getInfoFromBC()
    }

    override fun getGTNSNPart(): String {
        return barcode.substring(0..37)
    }

    override fun getAfterSNPart(): String {
        return barcode.substring(38)
    }

    private fun getInfoFromBC() = hashMapOf<String, String>().apply {
        // A '0' at index 2 moves the GTIN start to index 3, which gives 13 characters instead of
        // 14.
        if (barcode[2] == '0') {
            put(Marking.KEY_GTIN, barcode.substring(3..15))
        } else {
            put(Marking.KEY_GTIN, barcode.substring(2..15))
        }
        put(Marking.KEY_SN, barcode.substring(18..37))
        put(Marking.KEY_FULL, barcode.substring(0..37))
        put(Marking.KEY_RAW, barcode)
    }

    override fun joinWithSpecialSymbols(): String {
        val result = StringBuilder()
        result.append("\u00e8")
        result.append(barcode.substring(0..37))
        // Example: a 50-character code gives the prefix, 38 characters, a separator, 6 characters,
        // a separator and 6 characters. Lengths 39 to 43 emit only the first 38 characters.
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
