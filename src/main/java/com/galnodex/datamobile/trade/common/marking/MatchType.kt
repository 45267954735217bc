/*
 * Match mode copied into each mask; MASK_OR_KIZ selects MarkingMaskMinMaxLimit.
 */
package com.galnodex.datamobile.trade.common.marking

/**
 * Mask context
 */
enum class MatchType {
    KIZ_ONLY,

    MASK,

    MASK_OR_KIZ,
}
