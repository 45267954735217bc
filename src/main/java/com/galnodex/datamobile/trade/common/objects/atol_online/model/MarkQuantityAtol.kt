/*
 * Gson model of a fractional quantity as a numerator over a denominator, both defaulting to 1.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

data class MarkQuantityAtol(
    @SerializedName("numerator")
    var numerator: Int = 1,
    @SerializedName("denominator")
    var denominator: Int = 1
)
