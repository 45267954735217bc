package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Обновить данные по чеку возврата
 *
 * @property DeliveryRefund_ID Идентификатор возврата доставки.
 * @property KKMNumber Регистрационный номер ККМ.
 * @property KKMSessionNumber Номер смены ККМ.
 * @property ChequeNumber Номер чека.
 * @property ChequeDatePrint Дата и время печати чека.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class UpdateDeliveryRefundChequeData(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?,
    @SerializedName("KKMNumber") var kkmNumber: String?,
    @SerializedName("KKMSessionNumber") var kkmSessionNumber: Int?,
    @SerializedName("ChequeNumber") var chequeNumber: Int?,
    @SerializedName("ChequeDatePrint") var chequeDatePrint: String?,
    @SerializedName("FiscalNumber") var fiscalNumber: String?,
    @SerializedName("FiscalReason") var fpd: String?,
    syncStackID: Long?) : BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
