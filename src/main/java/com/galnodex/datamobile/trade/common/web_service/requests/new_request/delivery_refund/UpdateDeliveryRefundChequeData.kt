package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Обновить данные по чеку возврата
 *
 * @property DeliveryRefund_ID Идентификатор возврата доставки.
 * @property KKMNumber Регистрационный номер ККМ.
 * @property KKMSessionNumber Номер смены ККМ.
 * @property ChequeNumber Номер чека.
 * @property ChequeDatePrint Дата и время печати чека.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class UpdateDeliveryRefundChequeData(
    var DeliveryRefund_ID: Int?,
    var KKMNumber: String?,
    var KKMSessionNumber: Int?,
    var ChequeNumber: Int?,
    var ChequeDatePrint: String?,
    var FiscalNumber: String?,
    var FiscalReason: String?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
