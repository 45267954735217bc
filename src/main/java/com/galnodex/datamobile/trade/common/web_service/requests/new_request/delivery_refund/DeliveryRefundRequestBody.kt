package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * @property deliveryRefundId Идентификатор создаваемого документа возврата доставки.
 * @property deliveryRefund Объект возврата доставки, созданный со всеми заполненными обязательными полями.
 */
class DeliveryRefundRequestBody(
    deviceSn: String = "",
    userId: Int = -1,

    var deliveryRefundId: Int? = null,

    var deliveryRefund: DeliveryRefund? = null

) : CommonRequestBody(deviceSn, userId)
