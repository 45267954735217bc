package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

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
    var DeliveryRefund_ID: Int?,
    var IsCanceled: Boolean?,
    var ReasonCancel: String?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
