package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Метод, передающий адрес отгрузки, к которому привязан документ возврата доставки.
 *
 * @property DeliveryRefund_ID Идентификатор документа возврата доставки.
 * @property Address Адрес отгрузки.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class UpdateDeliveryRefundAddress(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?,
    @SerializedName("Address") var address: String?,
    syncStackID: Long?) : BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
