package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Установить признак отмены возврата
 *
 * @property DeliveryRefund_ID Идентификатор возрата доставки.
 * @property IsCanceled Признак отмены.
 * @property ReasonCancel Причина отмены.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class SetDeliveryRefundIsCanceled(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?,
    @SerializedName("IsCanceled") var isCanceled: Boolean?,
    @SerializedName("ReasonCancel") var reasonCancel: String?,
    syncStackID: Long?) : BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
