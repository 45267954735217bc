/*
 * Payment subject flags that Gson reads and writes by their @SerializedName strings. The
 * constructor argument is not stored, so the annotation alone decides the JSON form. Under Gson's
 * default enum handling, a JSON value that matches no annotation reads as null.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

/*
Признак предмета расчета.
*/
enum class PaymentObjectEnumAtol(type : String) {
    @SerializedName("commodity")
    COMMODITY("commodity"),

    @SerializedName("excise")
    EXCISE("excise"),

    @SerializedName("job")
    JOB("job"),

    @SerializedName("service")
    SERVICE("service"),

    @SerializedName("gambling_bet")
    GAMBLING_BET("gambling_bet"),

    @SerializedName("gambling_prize")
    GAMBLING_PRIZE("gambling_prize"),

    @SerializedName("lottery")
    LOTTERY("lottery"),

    @SerializedName("lottery_prize")
    LOTTERY_PRIZE("lottery_prize"),

    @SerializedName("intellectual_activity")
    INTELLECTUAL_ACTIVITY("intellectual_activity"),

    @SerializedName("payment")
    PAYMENT("payment"),

    @SerializedName("agent_commission")
    AGENT_COMMISSION("agent_commission"),

    @SerializedName("composite")
    COMPOSITE("composite"),

    @SerializedName("another")
    ANOTHER("another"),

    @SerializedName("property_right")
    PROPERTY_RIGHT("property_right"),

    /**
     * The JSON name has a hyphen where the constant has an underscore, so NON_OPERATING_GAIN is
     * written as non-operating_gain and Enum.name does not match the JSON form.
     */
    @SerializedName("non-operating_gain")
    NON_OPERATING_GAIN("non-operating_gain"),

    @SerializedName("insurance_premium")
    INSURANCE_PREMIUM("insurance_premium"),

    @SerializedName("sales_tax")
    SALES_TAX("sales_tax"),

    @SerializedName("resort_fee")
    RESORT_FEE("resort_fee")

}
