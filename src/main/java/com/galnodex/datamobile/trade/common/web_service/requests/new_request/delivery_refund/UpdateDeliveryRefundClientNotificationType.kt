package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Обновить тип оповещения клиента по возврату доставки
 *
 * @property DeliveryRefund_ID Идентификатор возврата доставки.
 * @property ClientNotificationType тип оповещения клиента.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class UpdateDeliveryRefundClientNotificationType(
    var DeliveryRefund_ID: Int?,
    var ClientNotificationType: Int?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
