/*
 * VAT rates that Gson maps through their @SerializedName codes. The value property holds the same
 * code string, so code can read VAT_20Atol.value as vat20 directly.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

/* Ставка НДС.
*/
enum class VATEnumAtol(val value: String) {
    @SerializedName("none")
    VAT_NONEAtol("none"),

    @SerializedName("vat0")
    VAT_0Atol("vat0"),

    @SerializedName("vat10")
    VAT_10Atol("vat10"),

    @SerializedName("vat18")
    VAT_18Atol("vat18"),

    @SerializedName("vat110")
    VAT_110Atol("vat110"),

    @SerializedName("vat118")
    VAT_118Atol("vat118"),

    @SerializedName("vat20")
    VAT_20Atol("vat20"),

    @SerializedName("vat120")
    VAT_120Atol("vat120");

}
