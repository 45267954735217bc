package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Метод, завершающий сборку возврата доставки.
 *
 * @property DeliveryRefund_ID Идентификатор документа возврата доставки.
 * @property DateFinish Дата и время завершения сборки доставки.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class FinishDeliveryRefund(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?,
    @SerializedName("DateFinish") var dateFinish: String?,
    syncStackID: Long?) : BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
