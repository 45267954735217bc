/*
 * Shared parsing for the shoe marking types, whose code and serial part is the first 31 characters
 * (0..30) with a 13-character serial. Each subclass declares its type and its own joining.
 * getAfterSNPart drops 32 characters, so index 31 belongs to neither split part.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

abstract class ShoesMarking(
    barcode: String,
    isNeedValidateCorrectKM: Boolean,
    markingMask: MarkingMask
) : Marking(
    barcode, isNeedValidateCorrectKM, markingMask
) {

    override fun parseBarcode(): HashMap<String, String> {
        return getInfoFromBC()
    }

    override fun getGTNSNPart(): String {
        return barcode.substring(0..30)
    }

    override fun getAfterSNPart(): String {
        return barcode.drop(32)
    }

    private fun getInfoFromBC() = hashMapOf<String, String>().apply {
        if (barcode[2] == '0') {
            put(Marking.KEY_GTIN, barcode.substring(3..15))
        } else {
            put(Marking.KEY_GTIN, barcode.substring(2..15))
        }
        // When the code is longer than 31 characters and "240" sits at 31..33, the four characters
        // at 34..37 are stored as TNVED. Reading 31..33 needs at least 34 characters, and reading
        // 34..37 needs at least 38.
        if ((barcode.length > 31)) {
            if (barcode.substring(31..33) == "240") {
                put(Marking.KEY_TNVED, barcode.substring(34..37))
            }
        }
        put(Marking.KEY_SN, barcode.substring(18..30))
        put(Marking.KEY_FULL, barcode.substring(0..30))
        put(Marking.KEY_RAW, barcode)
    }
}
