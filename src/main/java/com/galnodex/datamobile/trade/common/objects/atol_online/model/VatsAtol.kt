/*
 * Holds one VAT entry for Gson. Type defaults to the value of VATEnumAtol.VAT_20Atol, and sum
 * defaults to null.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.VATEnumAtol

data class VatsAtol(
    @SerializedName("type") val type: String = VATEnumAtol.VAT_20Atol.value,
    @SerializedName("sum") val sum: Float? = null
)
