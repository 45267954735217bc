/*
 * Payment method flags that Gson maps to and from the strings in @SerializedName. The constructor
 * string is not kept as a property, so only the annotation shapes the JSON.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

/*
Признак способа расчета.
*/
enum class PaymentMethodEnumAtol(type : String) {
    @SerializedName("full_prepayment")
    FULL_PREPAYMENT("full_prepayment"),

    @SerializedName("prepayment")
    PREPAYMENT("prepayment"),

    @SerializedName("advance")
    ADVANCE("advance"),

    @SerializedName("full_payment")
    FULL_PAYMENT("full_payment"),

    @SerializedName("partial_payment")
    PARTIAL_PAYMENT("partial_payment"),

    @SerializedName("credit")
    CREDIT("credit"),

    @SerializedName("credit_payment")
    CREDIT_PAYMENT("credit_payment")

}
