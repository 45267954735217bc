package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment

import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * Класс DeliveryPrepaymentRequestBody представляет тело запроса, содержащее информацию о предоплате за доставку.
 *
 * @param deviceSn Серийный номер устройства, с которого отправляется запрос.
 * @param userId Идентификатор пользователя, который отправляет запрос.
 * @param value Значение предоплаты.
 */
class DeliveryPrepaymentRequestBody(deviceSn: String, userId: Int, var value: Double = -967.0) :
    CommonRequestBody(deviceSn, userId)
