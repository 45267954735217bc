/*
 * Base for the marking types: holds the scanned barcode, a validation flag and an optional mask.
 * It also defines the field-map keys, the separator symbols and the Type enum, whose two
 * priorities rank types.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

abstract class Marking(
    val barcode: String,
    val isNeedValidateCorrectKM: Boolean = false,
    val markingMask: MarkingMask? = null,
) : IMarking {
    companion object {
        const val KEY_GTIN = "GTIN"
        const val KEY_TNVED = "TNVED"
        const val KEY_SN = "SN"
        const val KEY_FULL = "FULL"
        const val KEY_CRYPTO = "CRYPTO"
        const val KEY_RAW = "RAW"
        const val KEY_RAW_MRC = "RAW_MRC"
        const val KEY_DECODED_MRC = "DECODED_MRC"
        const val KEY_WEIGHT = "WEIGHT"
        /**
         * CommonGroupMarking and Gs1Marking put FNC1 first when joining; GS goes between groups.
         */
        const val SYMBOL_GS = "\u001d"
        const val SYMBOL_FNC1 = "\u00E8"
    }

    /**
     * Two rankings per type; the lower value sorts first in getSorted.
     */
    enum class Type(
        val priorityWithValid: Int,
        val priorityWithoutValid: Int,
    ) {
        TOBACCO_UNIT(0, 9),
        SHOES_OLD(1, 7),
        SHOES_NEW(2, 6),
        PHOTO(3, 0),
        MILK(4, 3),
        MILK_WEIGHT(5, 4),
        MILK_BY(6, 5),
        WATER_PACK(7, 8),
        COMMON_GROUP_MARK(8, 1),
        TOBACCO_BLOCK(9, 2),
        GS1(10, 10);

        companion object {
            /**
             * Sorts all types ascending by one priority: with validation TOBACCO_UNIT comes first,
             * without it PHOTO; GS1 is last either way at 10.
             */
            public fun getSorted(isNeedValidateCorrectKM: Boolean): List<Type> =
                values().sortedBy {
                    if (isNeedValidateCorrectKM) {
                        it.priorityWithValid
                    } else {
                        it.priorityWithoutValid
                    }
                }
        }
    }

    abstract val type: Type
}
