/*
 * Parses a water pack marking code with one fixed layout. The GTIN and serial come from set
 * offsets, the first 31 characters form the full code, and anything after them is the tail,
 * rejoined behind a group separator.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

/**
 * Класс для хранения отсканированной маркировки воды
 */
class WaterPackMarking(barcode: String, isNeedValidateCorrectKM: Boolean, markingMask: MarkingMask) :
    Marking(barcode, isNeedValidateCorrectKM, markingMask) {

    override val type = Type.WATER_PACK
    override fun parseBarcode(): HashMap<String, String> = this.infoFromBC
    override fun getGTNSNPart() = barcode.substring(0, 31)
    override fun getAfterSNPart() = barcode.substring(31)

    /**
     * The GTIN is taken from 2 to 16, dropping index 2 when it is '0', and the serial spans 18 to
     * 31.
     */
    private val infoFromBC: HashMap<String, String>
        get() {
            val result = HashMap<String, String>()
            result[Marking.KEY_GTIN] = if (barcode[2] == '0') barcode.substring(3, 16) else barcode.substring(2, 16)
            result[Marking.KEY_SN] = barcode.substring(18, 31)
            result[Marking.KEY_FULL] = barcode.substring(0, 31)
            result[Marking.KEY_RAW] = barcode

            return result
        }

    override fun joinWithSpecialSymbols(): String {
        val result = StringBuilder()
        result.append("\u00e8")
        result.append(barcode.substring(0, 31))
        // A longer code gets the ASCII group separator and then its tail, so a 37-character code
        // yields 1 + 31 + 1 + 6 = 39 characters.
        if (barcode.length > 31) {
            result.append("\u001d")
            result.append(barcode.substring(31))
        }
        return result.toString()
    }
}
