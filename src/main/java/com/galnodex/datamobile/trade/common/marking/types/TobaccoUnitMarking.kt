/*
 * Single-pack tobacco marking: the TOBACCO_UNIT type selects the parent's pack layouts, and
 * special-symbol joining returns the barcode unchanged.
 */
package com.galnodex.datamobile.trade.common.marking.types

import com.galnodex.datamobile.trade.common.marking.MarkingMask

class TobaccoUnitMarking(barcode: String, isNeedValidateCorrectKM: Boolean, markingMask: MarkingMask) :
    TobaccoMarking(barcode, isNeedValidateCorrectKM, markingMask) {

    override val type = Type.TOBACCO_UNIT

    override fun joinWithSpecialSymbols(): String = barcode
}
