/*
 * Payment types whose JSON form is the digit string in @SerializedName, from 0 to 9. The type
 * property holds the same number as an Int, and Gson writes CARD as the string "1", not as a
 * number.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

enum class PaymentTypesEnumAtol(val type: Int) {
    @SerializedName("0")
    CASH(0),

    @SerializedName("1")
    CARD(1),

    @SerializedName("2")
    PREPAY(2),

    @SerializedName("3")
    POSTPAY(3),

    @SerializedName("4")
    OTHERFORM(4),

    @SerializedName("5")
    OTHERFORM_5(5),

    @SerializedName("6")
    OTHERFORM_6(6),

    @SerializedName("7")
    OTHERFORM_7(7),

    @SerializedName("8")
    OTHERFORM_8(8),

    @SerializedName("9")
    OTHERFORM_9(9);
}
