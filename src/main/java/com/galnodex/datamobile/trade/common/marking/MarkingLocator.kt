/*
 * Works out which marking kind a scanned barcode belongs to and builds the matching Marking
 * object. Lookup walks Marking.Type in the order given by getSorted and asks MarkingMaskProvider
 * for each type's masks under a MatchType. It stops at the first type whose mask matches. GS1 is
 * decided either by the scanner's barcode type or by Gs1Marking's own check. The type and mask
 * that were found then select the Marking subclass, so every non-GS1 match must carry its mask.
 */
package com.galnodex.datamobile.trade.common.marking

import com.galnodex.datamobile.trade.common.enums.BarcodeTypes
import com.galnodex.datamobile.trade.common.marking.types.CommonGroupMarking
import com.galnodex.datamobile.trade.common.marking.types.Gs1Marking
import com.galnodex.datamobile.trade.common.marking.types.Marking
import com.galnodex.datamobile.trade.common.marking.types.MilkMarking
import com.galnodex.datamobile.trade.common.marking.types.PhotoMarking
import com.galnodex.datamobile.trade.common.marking.types.ShoesNewMarking
import com.galnodex.datamobile.trade.common.marking.types.ShoesOldMarking
import com.galnodex.datamobile.trade.common.marking.types.TobaccoBlockMarking
import com.galnodex.datamobile.trade.common.marking.types.TobaccoUnitMarking
import com.galnodex.datamobile.trade.common.marking.types.WaterPackMarking

object MarkingLocator {
    data class MarkingMatchResult(
        val type: Marking.Type,
        val isMatch: Boolean,
        val mask: MarkingMask? = null,
    )

    // Определяет inst по KIZ
    fun getMarkingInstanceByKiz(barcode: String): Marking? {
        /**
         * Makes a single pass with KIZ_ONLY, so masks are tried only in their exact-code form, and
         * no GS1 data is passed.
         */
        val matched = getMatchedFromTypes(barcode, MatchType.KIZ_ONLY, null)
        matched ?: return null
        return getMarkingInstanceForType(
            matched.type,
            barcode,
            gs1barcode = null,
            matchType = MatchType.KIZ_ONLY,
            mask = matched.mask,
        )
    }

    fun getMarkingInstanceByBarcode(
        barcode: String,
        matchType: MatchType = MatchType.MASK_OR_KIZ,
    ): Marking? = getMarkingInstanceByBarcode(barcode, null, BarcodeTypes.UNKNOWN, matchType)

    fun getMarkingInstanceByBarcode(
        barcode: String,
        gs1Barcode: String? = null,
        barcodeType: BarcodeTypes = BarcodeTypes.UNKNOWN,
        matchType: MatchType = MatchType.MASK_OR_KIZ,
    ): Marking? {
        // Если штрихкод GS1 возвращает соответствующий класс
        if (barcodeType == BarcodeTypes.GS1) {
            // A GS1 barcode type skips mask lookup entirely, and gs1Barcode must be non-null here
            // or the call throws.
            return Gs1Marking(barcode, gs1Barcode!!)
        }

        // Сначала ищем только по маскам
        var matched = getMatchedFromTypes(barcode, MatchType.MASK, if (matchType != MatchType.MASK_OR_KIZ) gs1Barcode else null)

        // Если не определилось по маске, повторяем поиск с исходным matchType
        if (matched == null && (
            matchType == MatchType.MASK_OR_KIZ ||
                matchType == MatchType.KIZ_ONLY
        )
        ) {
            // This is the second pass. The first pass used MASK only, so with MASK_OR_KIZ or
            // KIZ_ONLY the wider pattern is tried next, and with MASK there is no retry. GS1 data
            // reaches the first pass only when matchType is not MASK_OR_KIZ.
            matched = getMatchedFromTypes(barcode, matchType, gs1Barcode)
        }

        matched ?: return null
        return getMarkingInstanceForType(
            type = matched.type,
            barcode = barcode,
            gs1barcode = gs1Barcode,
            matchType = matchType,
            mask = matched.mask,
        )
    }

    private fun getMarkingInstanceForType(
        type: Marking.Type,
        barcode: String,
        gs1barcode: String?,
        matchType: MatchType,
        mask: MarkingMask?,
    ): Marking =
        when (type) {
            // The boolean is true for every matchType except MASK_OR_KIZ, and mask!! relies on
            // mask-based matches always returning the mask they matched.
            Marking.Type.TOBACCO_UNIT -> TobaccoUnitMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            Marking.Type.TOBACCO_BLOCK -> TobaccoBlockMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            // SHOES_OLD always gets false, whatever the matchType.
            Marking.Type.SHOES_OLD -> ShoesOldMarking(barcode, false, mask!!)
            Marking.Type.SHOES_NEW -> ShoesNewMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            Marking.Type.PHOTO -> PhotoMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            Marking.Type.MILK -> MilkMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            Marking.Type.MILK_BY -> MilkMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            Marking.Type.WATER_PACK -> WaterPackMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            Marking.Type.COMMON_GROUP_MARK -> CommonGroupMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
            Marking.Type.GS1 -> Gs1Marking(barcode, gs1barcode!!)
            Marking.Type.MILK_WEIGHT -> MilkMarking(barcode, matchType != MatchType.MASK_OR_KIZ, mask!!)
        }

    private fun getMatchedFromTypes(
        barcode: String,
        matchType: MatchType,
        gs1barcode: String? = null,
    ): MarkingMatchResult? {
        // The first matching type wins, so the getSorted order decides between types whose masks
        // overlap; its flag is false only for MASK_OR_KIZ.
        for (markingType in Marking.Type.getSorted(matchType != MatchType.MASK_OR_KIZ)) {
            val result = isMatchBarcodeForType(markingType, barcode, matchType, gs1barcode)
            if (result.isMatch) {
                return result
            }
        }

        return null
    }

    fun isMatchBarcodeForType(
        type: Marking.Type,
        barcode: String,
        matchType: MatchType,
        gs1barcode: String? = null
    ): MarkingMatchResult {
        // When the provider returns a list, even an empty one, the result comes from the masks
        // alone and the GS1 fallback below is never reached. The first matching mask is kept.
        MarkingMaskProvider.getMasks(type, matchType)?.let { masks ->
            var match: MarkingMask? = null
            for (mask in masks) {
                if (mask.isMatch(barcode)) {
                    match = mask
                    break
                }
            }
            return MarkingMatchResult(type, match != null, match)
        }

        return when (type) {
            Marking.Type.GS1 -> {
                // Without GS1 data the type cannot match; a blank string still goes to the check,
                // with a false flag.
                gs1barcode ?: return MarkingMatchResult(type, false)
                val isMatch = Gs1Marking.isValidBarcodeForType(barcode, gs1barcode.isNotBlank())
                MarkingMatchResult(type, isMatch)
            }
            else -> MarkingMatchResult(type, false)
        }
    }
}
