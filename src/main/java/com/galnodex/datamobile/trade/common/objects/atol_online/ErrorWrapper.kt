package com.galnodex.datamobile.trade.common.objects.atol_online

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ErrorAtol

/**
 * Класс для правильного отображения ошибки, вложенной в поле "error".
 */
data class ErrorWrapper (
    // ошибка
    @SerializedName("error")
    var error : ErrorAtol? = null,
)
