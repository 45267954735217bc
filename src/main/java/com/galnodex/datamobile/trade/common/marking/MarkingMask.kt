/*
 * Turns a mask pattern into a regular expression and tests barcodes against it. The MatchType
 * given at construction decides what is accepted: only the exact code, only the code plus its tail
 * at a fixed length, or either.
 */
package com.galnodex.datamobile.trade.common.marking

open class MarkingMask(
    val mask: String,
    val maskTail: String,
    val maskLength: Int?,
    val matchType: MatchType,
    val type: Type,
) : IMarkingMask {
    enum class Type {
        TOBACCO_UNIT_USUAL,
        TOBACCO_UNIT_ALTERNATIVE,
        TOBACCO_BLOCK,
        SHOES_OLD,
        SHOES_NEW,
        PHOTO,
        MILK,
        MILK_BY,
        WEIGHT_MILK,
        WATER_PACK,
        COMMON_GROUP_MARK,
        GS1,
    }

    /**
     * This lookahead fixes the total length; a null maskLength gives (?=.{0}$).
     */
    override val limitRegex: String
        get() = "(?=.{${this.maskLength ?: 0}}$)"

    override val kizRegex: String
        get() = "^($mask)$"

    override fun toRegex(): String {
        val sb = StringBuilder()
        // Example with mask A, tail B and maskLength 2: KIZ_ONLY gives ^(A)$, MASK gives
        // ^((?=.{2}$)(AB))$, and MASK_OR_KIZ gives ^(A)$|^((?=.{2}$)(AB)).*$.
        if (matchType == MatchType.KIZ_ONLY) {
            sb.append(kizRegex)
        } else {
            if (matchType == MatchType.MASK_OR_KIZ) {
                // Либо совпадение только с KIZ
                sb.append(kizRegex).append("|")
            }

            sb.append("^(").append(limitRegex)
            sb.append("(").append(mask).append(maskTail)
            sb.append("))")

            if (matchType == MatchType.MASK_OR_KIZ) {
                // Не имеет значение что после основной части KIZ
                sb.append(".*")
            }
            sb.append("$")
        }

        return sb.toString()
    }

    fun isMatch(barcode: String): Boolean {
        val regexStrPattern = toRegex()
        val regex = regexStrPattern.toRegex()
        // The pattern is rebuilt on every call, and both branches stay anchored by ^ and $.
        return if (matchType != MatchType.MASK_OR_KIZ) regex.matches(barcode) else regex.containsMatchIn(barcode)
    }
}
