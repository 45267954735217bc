package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * @property deliveryId Идентификатор заказа.
 * @property deliveryPayment Объект DeliveryPayment, созданный со всеми заполненными обязательными полями.
 * @property SyncStack_Timestamp Таймстамп синхронизации для определения очередности обработки объектов на сервере.
 */
class DeliveryPaymentRequestBody(

    @SerializedName("Delivery_ID")
    var deliveryId: Int? = -967,

    @SerializedName("DeliveryPayment")
    var deliveryPayment: DeliveryPayment? = null,

    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?

) : BaseRequestBody()
