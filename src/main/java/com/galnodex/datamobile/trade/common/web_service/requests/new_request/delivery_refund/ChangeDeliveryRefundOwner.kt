package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Объект запроса на изменения владельца документа возврата доставки
 *
 * @property DeliveryRefund_ID Идентификатор документа возерата доставки.
 * @property NewUser_ID Идентификатор пользователя, на который выполняется переприсвоение.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки таска на сервере.
 */
class ChangeDeliveryRefundOwner(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?,
    @SerializedName("NewUser_ID") var userServerID: Int?,
    syncStackID: Long?) : BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
