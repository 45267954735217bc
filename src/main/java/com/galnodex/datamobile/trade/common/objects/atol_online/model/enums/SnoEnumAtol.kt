/*
 * Taxation systems mapped by Gson through their @SerializedName codes. Each has a numeric id from
 * 1 to 6 and a Russian display label in readableName.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

enum class SnoEnumAtol(val id: Int, val readableName: String) {
    @SerializedName("osn")
    OSN(1, "Общая СН"),

    @SerializedName("usn_income")
    USN_INCOME(2, "Упрощенная СН (доходы)"),

    @SerializedName("usn_income_outcome")
    USN_INCOME_OUTCOME(3, "Упрощенная СН (доходы минус расходы)"),

    @SerializedName("envd")
    ENVD(4, "Единый налог на вмененный доход"),

    @SerializedName("esn")
    ESN(5, "Единый сельскохозяйственный налог"),

    @SerializedName("patent")
    PATENT(6, "Патентная СН");


    companion object {
        /**
         * Linear scan for a matching id, so getById(3) gives USN_INCOME_OUTCOME, while 0 or
         * anything above 6 returns null.
         */
        fun getById(id: Int): SnoEnumAtol? {
            for (e in values()) {
                if (e.id == id) return e
            }
            return null
        }
    }

}
