package com.galnodex.datamobile.trade.common.objects.atol_online.dto.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ErrorAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.PayloadReportAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.ReportStatusEnumAtol

data class ReportResponse(
    // идентификатор, связанный с документом
    @SerializedName("uuid")
    var uuid: String? = null,
    // ошибка
    @SerializedName("error")
    var error: ErrorAtol? = null,
    // статус обработки документа
    @SerializedName("status")
    var status: ReportStatusEnumAtol? = null,
    // дата и время
    @SerializedName("timestamp")
    var timestamp: String? = null,
    // внешний идентификатор
    @SerializedName("external_id")
    var external_id: String? = null,
    // код группы касс
    @SerializedName("group_code")
    var group_code: String? = null,
    // код кассы
    @SerializedName("daemon_code")
    var daemon_code: String? = null,
    // код устройства
    @SerializedName("device_code")
    var device_code: String? = null,
    // url для callback-уведомления
    @SerializedName("callback_url")
    var callback_url: String? = null,
    // информация о чеке
    @SerializedName("payload")
    var payload: PayloadReportAtol? = null

)
