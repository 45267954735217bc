package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Объект запроса на изменения владельца документа возврата доставки
 *
 * @property DeliveryRefund_ID Идентификатор документа возерата доставки.
 * @property NewUser_ID Идентификатор пользователя, на который выполняется переприсвоение.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки таска на сервере.
 */
class ChangeDeliveryRefundOwner(
    var DeliveryRefund_ID: Int?,
    var NewUser_ID: Int?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
