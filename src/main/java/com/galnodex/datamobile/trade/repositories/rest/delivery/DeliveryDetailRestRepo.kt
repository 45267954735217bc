/*
 * Sends cancel, recancel and cancel-quantity updates for delivery details to the server. The
 * cancel and recancel bodies carry Core.deviceID as the device guid, read at call time. The
 * quantity update sends no device guid. Each call returns RestHelper's response unchanged.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.DeliveryDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.UpdateCancelDeliveryDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryDetailRestRepo {
    /**
     * The target id comes from parentDetail, while quantity, cancel reason and comment come from
     * deliveryDetail. When deliveryDetail has no cancel reason, the reason id is sent as null.
     */
    suspend fun CancelDeliveryDetail(
        parentDetail: DeliveryDetail,
        deliveryDetail: DeliveryDetail,
        syncStack_Timestamp: Long?
    ): RestResponse<Int> {
        val deviceID = Core.deviceID
        val requestBody = DeliveryDetailRequestBody(
            deliveryDetailServerId = parentDetail.serverID,
            qty = deliveryDetail.qty,
            deliveryReasonCancelId = deliveryDetail.deliveryReasonCancel?.serverID,
            commentCancel = deliveryDetail.commentCancel,
            tdDeviceGuid = deviceID,
            syncStack_Timestamp = syncStack_Timestamp
        )

        return RestHelper<Int>().sendRequest(
            Webservice.retrofitApi.cancelDeliveryDetail(requestBody)
        )
    }

    suspend fun RecancelDeliveryDetail(
        serverID: Int,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        val deviceID = Core.deviceID
        // Only the id, device guid and timestamp are named here, so every other field keeps the
        // default that DeliveryDetailRequestBody's constructor supplies.
        val requestBody = DeliveryDetailRequestBody(
            deliveryDetailServerId = serverID,
            tdDeviceGuid = deviceID,
            syncStack_Timestamp = syncStack_Timestamp
        )

        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.recancelDeliveryDetail(requestBody)
        )
    }

    suspend fun updateCancelQtyDeliveryDetail(
        deliveryDetail: DeliveryDetail,
        syncStack_Timestamp: Long?
    ): RestResponse<Int> {
        // The arguments are positional and must follow the constructor's order. The quantity
        // passes through toInt, so a fractional value such as 2.7 would be sent as 2.
        val updateCancelDeliveryDetailRequestBody = UpdateCancelDeliveryDetailRequestBody(
            deliveryDetail.serverID,
            deliveryDetail.qty.toInt(),
            syncStack_Timestamp
        )

        return RestHelper<Int>().sendRequest(
            Webservice.retrofitApi.updateCancelDeliveryDetail(updateCancelDeliveryDetailRequestBody)
        )
    }
}
