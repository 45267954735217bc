package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

/** Код маркировки */
data class MarkCodeAtol(
    @SerializedName("unknown")
    val unknown: String? = null,
    @SerializedName("ean8")
    val ean8: String? = null,
    @SerializedName("ean13")
    val ean13: String? = null,
    @SerializedName("itf14")
    val itf14: String? = null,
    @SerializedName("gs1m")
    val gs1m: String? = null,
    @SerializedName("short")
    val short: String? = null,
    @SerializedName("fur")
    val fur: String? = null,
    @SerializedName("egais20")
    val egais20: String? = null,
    @SerializedName("egais30")
    val egais30: String? = null,
)
