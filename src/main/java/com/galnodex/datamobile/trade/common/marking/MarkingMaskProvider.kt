/*
 * Maps each Marking.Type to the regular-expression patterns that recognise its code: a KIZ pattern
 * for the GTIN and serial part, a tail pattern for the crypto part after it, and an expected
 * length. getMasks picks these pattern constants for each type and wraps them in MarkingMask
 * objects. Most types go through getMaskByConditions, so the caller's MatchType decides between a
 * plain MarkingMask and a MarkingMaskMinMaxLimit that uses the length only as a minimum. Most
 * length constants equal the characters the KIZ and tail patterns consume together, with no
 * separators between them.
 */
package com.galnodex.datamobile.trade.common.marking

import com.galnodex.datamobile.trade.common.marking.types.Marking

object MarkingMaskProvider {
    /**
     * Returns null only for GS1. TOBACCO_UNIT yields two alternative masks in the order listed,
     * and every other type yields exactly one. The given matchType is copied into each mask.
     */
    fun getMasks(type: Marking.Type, matchType: MatchType): Array<MarkingMask>? = when (type) {
        // Both tobacco-unit masks are built directly as plain MarkingMask with a maskLength,
        // bypassing getMaskByConditions, so MASK_OR_KIZ never turns them into
        // MarkingMaskMinMaxLimit.
        Marking.Type.TOBACCO_UNIT -> arrayOf(
            MarkingMask(
                mask = MASK_TOBACCO_UNIT_KIZ,
                maskTail = MASK_TOBACCO_UNIT_CRYPTO,
                maskLength = MASK_TOBACCO_UNIT_LENGTH,
                matchType = matchType,
                type = MarkingMask.Type.TOBACCO_UNIT_USUAL,
            ),
            MarkingMask(
                mask = MASK_TOBACCO_UNIT_ALTERNATIVE_KIZ,
                maskTail = MASK_TOBACCO_UNIT_ALTERNATIVE_CRYPTO,
                maskLength = MASK_TOBACCO_UNIT_ALTERNATIVE_LENGTH,
                matchType = matchType,
                type = MarkingMask.Type.TOBACCO_UNIT_ALTERNATIVE,
            ),
        )

        // Tobacco block is always a MarkingMaskMinMaxLimit with only a minimum length, whatever
        // matchType is, because its patterns end in .* and the code may run longer than 35
        // characters.
        Marking.Type.TOBACCO_BLOCK -> arrayOf(
            MarkingMaskMinMaxLimit(
                mask = MASK_TOBACCO_BLOCK_KIZ,
                maskTail = MASK_TOBACCO_BLOCK_CRYPTO,
                matchType = matchType,
                type = MarkingMask.Type.TOBACCO_BLOCK,
                minLength = MASK_TOBACCO_BLOCK_MIN_LENGTH,
            ),
        )

        Marking.Type.SHOES_OLD -> arrayOf(
            getMaskByConditions(
                mask = MASK_SHOES_OLD_KIZ,
                maskTail = MASK_SHOES_OLD_CRYPTO,
                maskLength = MASK_SHOES_OLD_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.SHOES_OLD,
            ),
        )

        Marking.Type.SHOES_NEW -> arrayOf(
            getMaskByConditions(
                mask = MASK_SHOES_NEW_KIZ,
                maskTail = MASK_SHOES_NEW_CRYPTO,
                maskLength = MASK_SHOES_NEW_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.SHOES_NEW,
            ),
        )

        Marking.Type.PHOTO -> arrayOf(
            getMaskByConditions(
                mask = MASK_PHOTO_KIZ,
                maskTail = MASK_PHOTO_CRYPTO,
                maskLength = MASK_PHOTO_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.PHOTO,
            ),
        )

        Marking.Type.MILK -> arrayOf(
            getMaskByConditions(
                mask = MASK_MILK_KIZ,
                maskTail = MASK_MILK_CRYPTO,
                maskLength = MASK_MILK_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.MILK,
            ),
        )

        // Weight milk reuses the milk KIZ pattern; only the tail and the length differ from MILK.
        Marking.Type.MILK_WEIGHT -> arrayOf(
            getMaskByConditions(
                mask = MASK_MILK_KIZ,
                maskTail = MASK_WEIGHT_MILK_CRYPTO,
                maskLength = MASK_WEIGHT_MILK_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.WEIGHT_MILK,
            ),
        )

        Marking.Type.MILK_BY -> arrayOf(
            getMaskByConditions(
                mask = MASK_MILK_BY_KIZ,
                maskTail = MASK_MILK_BY_CRYPTO,
                maskLength = MASK_MILK_BY_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.MILK_BY,
            ),
        )

        Marking.Type.WATER_PACK -> arrayOf(
            getMaskByConditions(
                mask = MASK_WATER_PACK_KIZ,
                maskTail = MASK_WATER_PACK_CRYPTO,
                maskLength = MASK_WATER_PACK_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.WATER_PACK,
            ),
        )

        Marking.Type.COMMON_GROUP_MARK -> arrayOf(
            getMaskByConditions(
                mask = MASK_COMMON_MARK_GROUP_KIZ,
                maskTail = MASK_COMMON_MARK_GROUP_CRYPTO,
                maskLength = MASK_COMMON_MARK_GROUP_LENGTH,
                maskType = matchType,
                type = MarkingMask.Type.COMMON_GROUP_MARK,
            ),
        )

        // GS1 has no mask here; Gs1Marking reads its serial from a separate bracketed string
        // instead.
        Marking.Type.GS1 -> null
    }

    /**
     * Chooses the mask class from maskType. For MASK_OR_KIZ the length is passed as minLength with
     * maxLength null, giving a MarkingMaskMinMaxLimit; for KIZ_ONLY and MASK it stays a plain
     * MarkingMask with maskLength. For example, MILK with MASK_OR_KIZ gets minLength 30 and no
     * upper bound.
     */
    private fun getMaskByConditions(
        mask: String,
        maskTail: String,
        maskLength: Int?,
        maskType: MatchType,
        type: MarkingMask.Type,
    ): MarkingMask {
        if (maskType != MatchType.MASK_OR_KIZ) {
            return MarkingMask(
                mask = mask,
                maskTail = maskTail,
                maskLength = maskLength,
                matchType = maskType,
                type = type,
            )
        } else {
            return MarkingMaskMinMaxLimit(
                mask = mask,
                maskTail = maskTail,
                matchType = maskType,
                type = type,
                minLength = maskLength,
                maxLength = null,
            )
        }
    }

    /**
     * 2+14+2+13 characters from the KIZ pattern plus 2+4+2+44 from the tail give 83.
     */
    private val MASK_COMMON_MARK_GROUP_LENGTH = 83
    private val MASK_TOBACCO_UNIT_LENGTH = 29 // (14+7+4+4)
    private val MASK_TOBACCO_UNIT_ALTERNATIVE_LENGTH = 31
    /**
     * This is a minimum only: 2+14+2+7 for the KIZ plus 4+6 for the 8005 group gives 35, and
     * anything after that is taken by .*.
     */
    private val MASK_TOBACCO_BLOCK_MIN_LENGTH = 35
    private val MASK_SHOES_OLD_LENGTH = 134 // (1+14+27+4+88)
    /**
     * The tail allows 4 or 5 and 87 or 88 characters, so matching codes span 126 to 128
     * characters; 127 lies in that range.
     */
    private val MASK_SHOES_NEW_LENGTH = 127
    private val MASK_PHOTO_LENGTH = 90
    private val MASK_MILK_LENGTH = 30
    private val MASK_MILK_BY_LENGTH = 32
    /**
     * The milk length of 30, plus 3103 and six weight characters, gives 40.
     */
    private val MASK_WEIGHT_MILK_LENGTH = 40
    private val MASK_WATER_PACK_LENGTH = 37

    // 483A010171328920215?UJZ;tI4J45)\u001d8HC1\u001d9222\u001d92f2Vk8D5atymr5Eqk*CEDqrdbd~LGcbU05sVTdg~oiuE=
    private val MASK_COMMON_MARK_GROUP_KIZ = "01(\\d{14})21(.{13})"
    /**
     * The literal prefixes 91 and 92 sit outside the capture groups, so the groups hold only the
     * 4- and 44-character payloads.
     */
    private val MASK_COMMON_MARK_GROUP_CRYPTO = "91(.{4})92(.{44})"
    private val MASK_COMMON_MARK_GROUP_FULL = "($MASK_COMMON_MARK_GROUP_KIZ$MASK_COMMON_MARK_GROUP_CRYPTO)"

    // 0104622012001161218si!X0\u001D9170A\u001D92qz9RBAV9EHNyIJL4e6HobbEVdcnDf/HLj4R/NUS7iUxrM=
    private val MASK_PHOTO_KIZ = "01(\\d{14})21(.{20})"
    private val MASK_PHOTO_CRYPTO = "91(.{4})92(.{44})"
    private val MASK_PHOTO_FULL = "($MASK_PHOTO_KIZ$MASK_PHOTO_CRYPTO)"

    //  010800011039080221\"LL(\u001DGtI:\u001D901974\u001D92Wxwj0U+MfK0Mgjbk6qNyLL/hcJ1ms3/oT2aU/gpC+gKY=
    private val MASK_SHOES_OLD_KIZ = "01(\\d{14})21(.{13})"
    /**
     * Old shoes carry an extra 240 group of four characters before 91, and an 88-character 92
     * payload.
     */
    private val MASK_SHOES_OLD_CRYPTO = "240(.{4})91(.{4})92(.{88})"
    private val MASK_SHOES_OLD_FULL = "($MASK_SHOES_OLD_KIZ$MASK_SHOES_OLD_CRYPTO)"

    //  0100460326898646215UWLJ\u001D9167*\u001D91EE06\u001D92tQkOPwAlZ9IfmHnFYltBGzDH8oWMTfUtnxjI7FD10WXzxfID4tmdhg422Nu/CAhWCcNq3cCDslElwI6nKB9u+zHHvoM6TwBx+5go9cYA=
    private val MASK_SHOES_NEW_KIZ = "01(\\d{14})21(.{13})"
    /**
     * Variable widths let one pattern accept both tail lengths.
     */
    private val MASK_SHOES_NEW_CRYPTO = "91(.{4,5})92(.{87,88})"
    private val MASK_SHOES_NEW_FULL = "($MASK_SHOES_NEW_KIZ$MASK_SHOES_NEW_CRYPTO)"

    //  0146305364310034215bbbK038005b+BScWjVGVWPKXdA-4p
    //  0146305364310034215TuJa8005ABzWoeBALS4Rc-exishhN2QqwPVacPA6mBjQ9j5Rw
    private val MASK_TOBACCO_BLOCK_KIZ = "01(\\d{14})21(.{7})"
    /**
     * The trailing .* lets the tail accept any extra data after the six 8005 characters.
     */
    private val MASK_TOBACCO_BLOCK_CRYPTO = "8005(.{6}).*"
    private val MASK_TOBACCO_BLOCK_FULL = "($MASK_TOBACCO_BLOCK_KIZ$MASK_TOBACCO_BLOCK_CRYPTO).*"

    // 010042601914485721LkE2f93f+a8E
    private val MASK_TOBACCO_UNIT_ALTERNATIVE_KIZ = "(01\\d{14})21(.{7})"
    private val MASK_TOBACCO_UNIT_ALTERNATIVE_CRYPTO = "93(.{4})"
    private val MASK_TOBACCO_UNIT_ALTERNATIVE_FULL = "($MASK_TOBACCO_UNIT_ALTERNATIVE_KIZ$MASK_TOBACCO_UNIT_ALTERNATIVE_CRYPTO)"

    // 60851282153890g4Bsyf
    private val MASK_TOBACCO_UNIT_KIZ = "(\\d{14})(.{7})"
    private val MASK_TOBACCO_UNIT_CRYPTO = "(.{4})(.{4})"
    private val MASK_TOBACCO_UNIT_FULL = "($MASK_TOBACCO_UNIT_KIZ$MASK_TOBACCO_UNIT_CRYPTO)"

    // 01040641780625002158F0ltke6 bottle
    // 0104606210126248213U3K#xflVC93z2wI glass
    private val MASK_MILK_KIZ = "01(\\d{14})21(.{6})"
    private val MASK_MILK_CRYPTO = "93(.{4})"
    private val MASK_MILK_FULL = "($MASK_MILK_KIZ$MASK_MILK_CRYPTO)"

    // 0104606553008170215t74Qw29%93|BhBaz
    private val MASK_MILK_BY_KIZ = "01(\\d{14})21(.{8})"
    private val MASK_MILK_BY_CRYPTO = "93(.{4})"
    private val MASK_MILK_BY_FULL = "($MASK_MILK_BY_KIZ$MASK_MILK_BY_CRYPTO)"

    // 0104606553008170215t74Qw29%93|BhBaz310300I18n
    private val MASK_WEIGHT_MILK_KIZ = MASK_MILK_KIZ
    /**
     * The weight group follows the 93 crypto group: 3103 then six characters, appended to the milk
     * tail.
     */
    private val MASK_WEIGHT_MILK_WEIGHT_G = "3103(.{6})"
    private val MASK_WEIGHT_MILK_CRYPTO = MASK_MILK_CRYPTO + MASK_WEIGHT_MILK_WEIGHT_G
    private val MASK_WEIGHT_MILK_FULL = "($MASK_WEIGHT_MILK_KIZ$MASK_WEIGHT_MILK_CRYPTO)"

    // 01000567424129230000LWefV30FMR
    private val MASK_WATER_PACK_KIZ = "01(\\d{14})21(.{13})"
    private val MASK_WATER_PACK_CRYPTO = "93(.{4})"
    private val MASK_WATER_PACK_FULL = "($MASK_WATER_PACK_KIZ$MASK_WATER_PACK_CRYPTO)"
}
