/*
 * Gson model of one receipt payment: a numeric payment type and its sum.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

data class PaymentsAtol(
    @SerializedName("type")
    val type: Int,
    @SerializedName("sum")
    val sum: Float
)
