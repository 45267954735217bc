package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * * Сброс владельца документа возврата.
 *
 * @property User_ID Идентификатор пользователя.
 * @property DeliveryRefund_ID Идентификатор документа возврата.
 */
class TakeDeliveryRefund(
    var User_ID: Int?,
    var DeliveryRefund_ID: Int?
) : BaseRequestBody()
