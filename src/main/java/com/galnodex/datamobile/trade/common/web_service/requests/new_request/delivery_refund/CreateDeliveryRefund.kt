package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Присоединить возврат доставки к заказу
 *
 * @property Delivery_ID Идентификатор доставки.
 * @property User_ID Идентификатор пользователя, который создал документ.
 * @property Date Дата и время внесения документа в базу данных.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class CreateDeliveryRefund(
    @SerializedName("Delivery_ID") var deliveryServerID: Int?,
    @SerializedName("User_ID") var userServerID: Int?,
    @SerializedName("Date") var date: String?,
    @SerializedName("FiscalTags") var fiscalTagsJson: String?,
    syncStackID: Long?) : BaseRequestBody() {
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
