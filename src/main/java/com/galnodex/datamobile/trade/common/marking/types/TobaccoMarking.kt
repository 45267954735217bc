/*
 * Splits a scanned tobacco marking code into named fields. The layout is chosen by the subclass
 * type (pack or block) and, for packs, also by the mask type (usual or alternative). parseBarcode
 * builds the field map through the private getters, while getGTNSNPart and getAfterSNPart cut the
 * same code at a fixed offset. Any other type gets an empty map or empty strings.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask
import kotlin.math.pow

abstract class TobaccoMarking(barcode: String, isNeedValidateCorrectKM: Boolean, markingMask: MarkingMask) :
    Marking(barcode, isNeedValidateCorrectKM, markingMask) {

    //true, если код МРЦ входит в полный код маркировки (FULL)
    var useMrcInKm = false
        /**
         * Only this class can change it. While it is false, KEY_FULL stops before the MRC, at 21
         * characters for a usual pack and 25 for a block.
         */
        private set

    override fun parseBarcode(): HashMap<String, String> {
        return when (type) {
            Type.TOBACCO_UNIT -> this.infoForPack
            Type.TOBACCO_BLOCK -> this.infoForBlock

            else -> HashMap()
        }
    }

    override fun getGTNSNPart(): String {
        return when (type) {
            Type.TOBACCO_UNIT -> getGtnSnPartUnit()
            Type.TOBACCO_BLOCK -> getGtnSnPartBlock()

            else -> ""
        }
    }

    private fun getGtnSnPartBlock(): String {
        return barcode.substring(0, 25)
    }

    /**
     * Alternative pack codes end their serial at index 25, as blocks do, so they are cut there.
     * Usual pack codes end it at 21.
     */
    private fun getGtnSnPartUnit(): String {
        return if (markingMask?.type == MarkingMask.Type.TOBACCO_UNIT_ALTERNATIVE) {
            barcode.substring(0, 25)
        } else
            barcode.substring(0, 21)
    }

    override fun getAfterSNPart(): String {
        return when (type) {
            Type.TOBACCO_UNIT -> getAfterSNPartUnit()
            Type.TOBACCO_BLOCK -> getAfterSNPartBlock()

            else -> ""
        }
    }

    private fun getAfterSNPartBlock(): String {
        return barcode.substring(25)
    }

    private fun getAfterSNPartUnit(): String {
        return if (markingMask?.type == MarkingMask.Type.TOBACCO_UNIT_ALTERNATIVE)
            barcode.substring(25)
        else
            barcode.substring(21)
    }

    /**
     * A pack whose mask is neither alternative nor usual gets an empty map.
     */
    private val infoForPack: HashMap<String, String>
        get() = when (markingMask?.type) {
            MarkingMask.Type.TOBACCO_UNIT_ALTERNATIVE -> getInfoForPackAlternative()
            MarkingMask.Type.TOBACCO_UNIT_USUAL -> getInfoForPackUsual()
            else -> hashMapOf()
        }

    //GTIN(14) + SN(7) + МРЦ(4) + крипто(4)
    private fun getInfoForPackUsual(): HashMap<String, String> {
        val result = HashMap<String, String>()
        var pos = 0
        // pos is still 0 here. A GTIN that starts with '0' is stored without that digit, so
        // 04600000000001 becomes 4600000000001. Otherwise all 14 characters are kept.
        result[Marking.KEY_GTIN] = if (barcode[0] == '0') barcode.substring(pos + 1, pos + 14) else barcode.substring(pos, pos + 14)
        pos += 14
        result[Marking.KEY_SN] = barcode.substring(pos, pos + 7)
        pos += 7
        // Once the code is longer than 21 characters it must hold all four MRC characters, or
        // substring throws.
        if (barcode.length > pos) {
            //код МРЦ присутствует не всегда
            result[Marking.KEY_RAW_MRC] = barcode.substring(pos, pos + 4)
            // The same four characters are stored twice, once raw and once decoded as a base-80
            // number.
            result[Marking.KEY_DECODED_MRC] = decodeMRC(barcode.substring(pos, pos + 4))
            pos += 4
        }
        if (barcode.length > pos) {
            //криптохвост присутствует не всегда
            result[Marking.KEY_CRYPTO] = barcode.substring(pos, pos + 4)
        }
        // FULL is 21 characters, or 25 with the MRC. The fields after it are always available
        // through KEY_RAW.
        result[Marking.KEY_FULL] = if (useMrcInKm) barcode.substring(0, 25) else barcode.substring(0, 21)
        result[Marking.KEY_RAW] = barcode
        return result
    }

    private fun getInfoForPackAlternative(): HashMap<String, String> {
        val result = HashMap<String, String>()
        // Fields sit at fixed offsets. The GTIN is taken from 2 to 16, dropping index 2 when it is
        // '0', and the serial from 18 to 25. FULL is always the first 25 characters, and no MRC is
        // read.
        result[Marking.KEY_GTIN] = if (barcode[2] == '0') barcode.substring(3, 16) else barcode.substring(2, 16)
        result[Marking.KEY_SN] = barcode.substring(18, 25)
        result[Marking.KEY_FULL] = barcode.substring(0, 25)
        if (barcode.length > 25) {
            // The crypto tail is read from 27 to 31, so indices 25 and 26 are left out of every
            // field.
            result[Marking.KEY_CRYPTO] = barcode.substring(27, 31)
        }
        result[Marking.KEY_RAW] = barcode
        return result
    }

    /**
     * Reads the string as a base-80 number with the most significant character first. Each digit
     * is that character's index in the alphabet below, so "AABC" gives 0 + 0 + 1*80 + 2 = 82. Any
     * character outside the alphabet throws.
     */
    private fun decodeMRC(mrc: String): String {
        val tobaccoMrcBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"%&'*+-./_,:;=<>?"
        var num = 0
        val length = mrc.length - 1
        for (i in mrc.indices) {
            val j = tobaccoMrcBase.indexOf(mrc[i]) //значение символа в алфавите, умноженное на 80^(позиция с конца)
            if (j < 0) {
                throw Exception("Invalid argument: ${mrc[i]} in $mrc")
            }
            // Each term goes through Double and is truncated to Int. Four characters top out at
            // 80^4 - 1 = 40959999, which fits in Int.
            num += (80.0.pow((length - i)) * j).toInt()
        }
        return Integer.toUnsignedString(num)
    }

    private val infoForBlock: HashMap<String, String>
        get() {
            val result = HashMap<String, String>()
            result[Marking.KEY_GTIN] = if (barcode[2] == '0') barcode.substring(3, 16) else barcode.substring(2, 16)
            result[Marking.KEY_SN] = barcode.substring(18, 25)
            // The MRC is read only when the code is longer than 29 characters. It is taken from 29
            // to 35 without decoding, so both MRC keys hold the same six characters.
            if (barcode.length > 29) {
                //код МРЦ присутствует не всегда
                result[Marking.KEY_RAW_MRC] = barcode.substring(29, 35)
                result[Marking.KEY_DECODED_MRC] = barcode.substring(29, 35)
            }
            result[Marking.KEY_FULL] = if (useMrcInKm) barcode.substring(0, 35) else barcode.substring(0, 25)
            result[Marking.KEY_RAW] = barcode

            return result
        }
}
