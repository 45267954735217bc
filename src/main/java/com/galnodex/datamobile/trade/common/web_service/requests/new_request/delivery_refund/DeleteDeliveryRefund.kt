/*
 * Request body that names one delivery refund by its server ID for deletion, serialized by Gson
 * under DeliveryRefund_ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Удаление заказа на возврат
 *
 * @property DeliveryRefund_ID Идентификатор возврата доставки
 */
class DeleteDeliveryRefund(
    @SerializedName("DeliveryRefund_ID") var deliveryRefundServerID: Int?,
    syncStackID: Long?) : BaseRequestBody() {
    /**
     * The constructor's syncStackID, which may be null, becomes the overridden base timestamp.
     */
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long? = syncStackID
}
