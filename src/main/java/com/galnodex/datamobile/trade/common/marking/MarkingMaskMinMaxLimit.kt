package com.galnodex.datamobile.trade.common.marking

class MarkingMaskMinMaxLimit(
    kiz: String,
    crypto: String,
    matchType: MatchType,
    type: MarkingMask.Type,
    val minLength: Int?,
    val maxLength: Int? = null,
) : MarkingMask(kiz, crypto, null, matchType, type) {
    /**
     * Min 20 with no max gives "(?=.{20,}$)". The base class length stays null and is unused.
     */
    override val limitRegex: String
        get() = "(?=.{${this.minLength ?: ""},${this.maxLength ?: ""}}$)"
}
