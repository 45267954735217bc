package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Удаление заказа на возврат
 *
 * @property DeliveryRefund_ID Идентификатор возврата доставки
 */
class DeleteDeliveryRefund(
    var DeliveryRefund_ID: Int?,
    override var SyncStack_Timestamp: Long?
) : BaseRequestBody()
