/*
 * Holds a receipt reply parsed by Gson: uuid names the document, status holds its processing state
 * as a StatusEnumAtol, and error carries an ErrorAtol when one is returned.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.dto.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ErrorAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.StatusEnumAtol

/**
 * All four fields are nullable with defaults, so any key missing from the reply leaves that field
 * null.
 */
data class ReceiptResponse(
    // идентификатор, связанный с документом
    @SerializedName("uuid")
    var uuid: String? = null,
    // дата и время
    @SerializedName("timestamp")
    var timestamp: String? = null,
    // ошибка
    @SerializedName("error")
    var error: ErrorAtol? = null,
    // статус обработки документа
    @SerializedName("status")
    var status: StatusEnumAtol? = null

)
