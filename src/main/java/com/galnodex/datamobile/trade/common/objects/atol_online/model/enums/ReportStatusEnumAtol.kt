package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

/**
 * done Готово
 * fail Ошибка
 * wait В очереди
 */
enum class ReportStatusEnumAtol(value: String) {
    /**
     * A report status that is not listed here is read by Gson as null.
     */
    @SerializedName("done")
    DONE("done"),

    @SerializedName("fail")
    FAIL("fail"),

    @SerializedName("wait")
    WAIT("wait"),
}
