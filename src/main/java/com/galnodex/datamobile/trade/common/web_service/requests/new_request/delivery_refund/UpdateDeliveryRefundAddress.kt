package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Метод, передающий адрес отгрузки, к которому привязан документ возврата доставки.
 *
 * @property DeliveryRefund_ID Идентификатор документа возврата доставки.
 * @property Address Адрес отгрузки.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class UpdateDeliveryRefundAddress(
    var DeliveryRefund_ID: Int?,
    var Address: String?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
