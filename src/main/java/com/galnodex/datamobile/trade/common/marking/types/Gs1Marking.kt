/*
 * Parses a GS1 code from two inputs: barcode, the raw scan, for the GTIN and the 8005 value, and
 * gs1Barcode, a form with bracketed application identifiers, for the serial. It passes no
 * markingMask, returns the whole barcode as the GTIN/serial part, and adds only a leading FNC1
 * when joined.
 */
package com.galnodex.datamobile.trade.common.marking.types

import java.util.HashMap

class Gs1Marking(barcode: String, val gs1Barcode: String, isNeedValidateCorrectKM: Boolean = false) : Marking(
    barcode = barcode,
    isNeedValidateCorrectKM = isNeedValidateCorrectKM,
) {
    companion object {
        /**
         * True only for GS1 input of at least 17 characters, enough for the GTIN slice ending at
         * index 16 in parseBarcode.
         */
        @JvmStatic
        fun isValidBarcodeForType(
            barcode: String,
            isGs1: Boolean,
        ): Boolean = isGs1 && barcode.length > 16
    }

    override val type = Type.GS1
    override fun parseBarcode(): HashMap<String, String> {
        val map = HashMap<String, String>()
        // Same GTIN rule as the common group code: a 0 at index 2 is dropped, leaving 13 digits.
        if (barcode[2] == '0') {
            map[Marking.KEY_GTIN] = barcode.substring(startIndex = 3, endIndex = 16)
        } else {
            map[Marking.KEY_GTIN] = barcode.substring(startIndex = 2, endIndex = 16)
        }

        // Finds the first 8005 anywhere in barcode; the value needs the 4-digit prefix plus 6
        // characters, hence the +10 length check.
        var mrcMarkPos = barcode.indexOf("8005")
        // 01317306493239822125086\u001D8005256Y52&@vD;;TS\u001D92Ey0IPs439PzP9b5ly+WuUz8rlqc97ducMzOoHSb7ivc=
        // 050000071268072921EF\"WRy\u001D8005MM8HmahbJaYaT\u001D92HnU6OaNcPX6DVgo/99ly9FOlNEBatj3mpRHOKi9/0HQ=
        if (mrcMarkPos >= 0 && barcode.length >= mrcMarkPos + 10) {
            // If 8005 starts at index 20, both MRC keys get the same characters 24 to 29.
            mrcMarkPos += 4
            map[Marking.KEY_RAW_MRC] = barcode.substring(startIndex = mrcMarkPos, endIndex = mrcMarkPos + 6)
            map[Marking.KEY_DECODED_MRC] = barcode.substring(startIndex = mrcMarkPos, endIndex = mrcMarkPos + 6)
        }

        // The serial is the text between the first [21] and the next [ or the end of the string,
        // so [01]…[21]ABC[8005]… gives ABC; without [21] the serial is empty.
        if (gs1Barcode.contains("[21]")) {
            val gs1MarkPos = gs1Barcode.indexOf("[21]") + 4
            val gs1MarkFinish =
                gs1Barcode.indexOf(startIndex = gs1MarkPos, char = '[').let { nextIndex ->
                    if (nextIndex == -1) {
                        gs1Barcode.length
                    } else {
                        nextIndex
                    }
                }
            map[Marking.KEY_SN] = gs1Barcode.substring(startIndex = gs1MarkPos, endIndex = gs1MarkFinish)
        } else {
            map[Marking.KEY_SN] = ""
        }

        map[Marking.KEY_FULL] = barcode
        map[Marking.KEY_RAW] = barcode
        return map
    }

    /**
     * The whole barcode serves as the GTIN/serial part, so getAfterSNPart is empty and joining
     * inserts no GS.
     */
    override fun getGTNSNPart(): String = barcode

    override fun getAfterSNPart(): String = ""

    override fun joinWithSpecialSymbols(): String = "$SYMBOL_FNC1$barcode"
}
