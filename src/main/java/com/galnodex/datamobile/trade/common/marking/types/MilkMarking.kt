/*
 * Splits a milk marking code into named fields and rebuilds it with a prefix and separator
 * character. The type is fixed once, from the string's length. Parsing and splitting branch on
 * that type: the code and serial part ends at index 25 for MILK_BY and at index 23 for every other
 * type. parseBarcode builds a new map on each call.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

class MilkMarking(
    barcode: String,
    isNeedValidateCorrectKM: Boolean = false,
    markingMask: MarkingMask
) : Marking(
    barcode, isNeedValidateCorrectKM, markingMask
) {
    companion object {
        const val MILK_BY_LENGTH = 32
        const val MILK_WEIGHT_LENGTH = 42
    }

    /**
     * A length of 32 gives MILK_BY and 42 gives MILK_WEIGHT. Every other length, including 40,
     * gives MILK.
     */
    override val type: Type = when (barcode.length) {
        MILK_BY_LENGTH -> Type.MILK_BY
        MILK_WEIGHT_LENGTH -> Type.MILK_WEIGHT
        else -> Type.MILK
    }

    override fun parseBarcode(): HashMap<String, String> {
        return getInfoFromBC()
    }

    override fun getGTNSNPart(): String {
        return when (type) {
            Type.MILK_BY -> barcode.substring(0..25)
            else -> barcode.substring(0..23)
        }
    }

    override fun getAfterSNPart(): String {
        return when (type) {
            Type.MILK_BY -> barcode.substring(26)
            else -> barcode.substring(24)
        }
    }

    private fun getInfoFromBC() = hashMapOf<String, String>().apply {
        // If index 2 is '0', the GTIN is the 13 characters at 3..15. Otherwise it is the 14
        // characters at 2..15.
        if (barcode[2] == '0') {
            put(Marking.KEY_GTIN, barcode.substring(3..15))
        } else {
            put(Marking.KEY_GTIN, barcode.substring(2..15))
        }
        put(Marking.KEY_SN, when (type) {
            Type.MILK_BY -> barcode.substring(18..25)
            else -> barcode.substring(18..23)
        })
        put(Marking.KEY_FULL, when (type) {
            Type.MILK_BY -> barcode.substring(0..25)
            else -> barcode.substring(0..23)
        })
        put(Marking.KEY_RAW, barcode)
        // Weight codes carry the weight in the last six characters
        if (arrayOf(MILK_WEIGHT_LENGTH - 2, MILK_WEIGHT_LENGTH).contains(barcode.length)) {
            put(Marking.KEY_WEIGHT, barcode.takeLast(6))
        }
    }

    override fun joinWithSpecialSymbols(): String {
        val result = StringBuilder()
        result.append("\u00e8")
        // The split here is always after index 23, whatever the type.
        result.append(barcode.substring(0..23))
        if (barcode.length >= 24) {
            // Group separator between the code and its tail
            result.append("\u001d")
            result.append(barcode.substring(24))
        }
        return result.toString()
    }
}
