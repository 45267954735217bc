/*
 * Sends refund detail lines to the server. Add and update both turn the DeliveryRefundDetail into
 * a request through getDetailInBody, wrap it with the sync timestamp and send it through
 * RestHelper. Add also attaches the parent document's server id. Delete sends only the detail's
 * server id. Add returns RestResponse<Int>, while update and delete return RestResponse<Boolean>.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery_refund

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.AddDeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.DeleteDeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.DeliveryRefundDetailRequest
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.UpdateDeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryRefundDetailRestRepo {

    suspend fun addDeliveryRefundDetail(
        detail: DeliveryRefundDetail,
        docServerId: Int,
        syncStack_Timestamp: Long?
    ): RestResponse<Int> {
        // Add is the only call that takes docServerId, which ties the new line to its document.
        // Its response is typed Int rather than Boolean.
        val data = AddDeliveryRefundDetail(
            docServerId = docServerId,
            detail = getDetailInBody(deliveryRefundDetail = detail),
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.addDeliveryRefundDetail(data)
        return RestHelper<Int>().sendRequest(restCall)
    }

    suspend fun updateDeliveryRefundDetail(
        detail: DeliveryRefundDetail,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // No document id is sent here. The line is identified only by the serverID copied into the
        // detail body.
        val data = UpdateDeliveryRefundDetail(
            detail = getDetailInBody(deliveryRefundDetail = detail),
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.updateDeliveryRefundDetail(data)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    suspend fun deleteDeliveryRefundDetail(
        refundDetailServerID: Int,
        syncStack_Timestamp: Long?
    ): RestResponse<Boolean> {
        // Delete needs only the detail's server id and the timestamp; no detail fields are sent.
        val data = DeleteDeliveryRefundDetail(
            deliveryRefundDetailId = refundDetailServerID,
            syncStackTimestamp = syncStack_Timestamp
        )
        val restCall = Webservice.retrofitApi.deleteDeliveryRefundDetail(data)
        return RestHelper<Boolean>().sendRequest(restCall)
    }

    /**
     * Shared by add and update, so both send identical detail fields. nds is sent as a Double via
     * ndsToInt, and artChar is reduced to its serverID, so artChar must not be null.
     */
    private fun getDetailInBody(deliveryRefundDetail: DeliveryRefundDetail): DeliveryRefundDetailRequest {
        // qty, price, sumOfSale and percentOfSale are copied unchanged. No totals are recomputed
        // before sending.
        return DeliveryRefundDetailRequest(
            serverID = deliveryRefundDetail.serverID,
            qty = deliveryRefundDetail.qty,
            price = deliveryRefundDetail.price,
            sumOfSale = deliveryRefundDetail.sumOfSale,
            percentOfSale = deliveryRefundDetail.percentOfSale,
            nds = DMEnums.NDS.ndsToInt(deliveryRefundDetail.nds),
            artCharId = deliveryRefundDetail.artChar.serverID
        )
    }
}
