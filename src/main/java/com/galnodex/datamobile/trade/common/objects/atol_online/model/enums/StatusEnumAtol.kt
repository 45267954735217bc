/*
 * Two request statuses that Gson maps from the strings fail and wait; any other value reads as
 * null.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

/*
fail Ошибка
wait В очереди
*/
enum class StatusEnumAtol(s: String) {
    @SerializedName("fail")
    FAIL("fail"),

    @SerializedName("wait")
    WAIT("wait")
}
