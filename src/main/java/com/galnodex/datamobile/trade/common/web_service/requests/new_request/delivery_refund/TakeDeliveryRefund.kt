package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * * Сброс владельца документа возврата.
 *
 * @property User_ID Идентификатор пользователя.
 * @property DeliveryRefund_ID Идентификатор документа возврата.
 */
class TakeDeliveryRefund(
    @SerializedName("User_ID") var userServerID: Int?,
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?) : BaseRequestBody()
