package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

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
    var Delivery_ID: Int?,
    var User_ID: Int?,
    var Date: String?,
    var FiscalTags: String?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
