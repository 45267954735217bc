/*
 * Sends three kinds of change for a refund's detail lines to the server: add, delete and update.
 * Each method builds its own request object and passes it to the matching Webservice.retrofitApi
 * method. It then hands that result to a new RestHelper and returns its RestResponse unchanged.
 * The class keeps no state, so the methods can be called in any order. Every method takes an
 * optional syncStack_Timestamp, which is null by default and is copied unchanged into the request.
 */
package com.galnodex.datamobile.trade.repositories.rest.order_refund

import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.OrderRefundDetailRestObject
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.AddOrderRefundDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.DeleteOrderRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.OrderRefundDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.UpdateOrderRefundDetail
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderRefundDetailRestRepo {
    /**
     * The refund is named only by its serverID, so it must already exist on the server before a
     * detail can be attached. The detail itself goes into the body whole, as an
     * OrderRefundDetailRestObject. The Int in the response is whatever value the server returns
     * for this call.
     */
    suspend fun addOrderRefundDetail(
        orderRefund: OrderRefund,
        detail: OrderRefundDetailRestObject,
        syncStack_Timestamp: Long? = null,
    ) : RestResponse<Int> {
        return RestHelper<Int>().sendRequest(
            Webservice.retrofitApi.addOrderRefundDetail(
                AddOrderRefundDetailRequestBody(
                    orderRefundServerId = orderRefund.serverID,
                    detail = detail,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Only the detail's server id and the timestamp are sent. No local object is read or changed,
     * so a detail can be removed without loading it.
     */
    suspend fun deleteOrderRefundDetail(
        refundDetailServerID: Int,
        syncStack_Timestamp: Long? = null
    ) : RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.deleteOrderRefundDetail(
                DeleteOrderRefundDetail(
                    refundDetailServerID = refundDetailServerID,
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }

    /**
     * Only four values are read from the detail: its serverID, qty, price and the serverID of its
     * artChar. They are flattened into OrderRefundDetailRequestBody, and any other field of the
     * detail is not sent. artChar is dereferenced directly rather than through a safe call.
     */
    suspend fun updateOrderRefundDetail(detail: OrderRefundDetail, syncStack_Timestamp: Long? = null) : RestResponse<Boolean> {
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.updateOrderRefundDetail(
                UpdateOrderRefundDetail(
                    orderRefundDetailRequestBody = OrderRefundDetailRequestBody(
                        orderRefundDetailServerID = detail.serverID,
                        orderRefundDetailQuantity = detail.qty,
                        orderRefundDetailPrice = detail.price,
                        orderRefundDetailArtCharServerID = detail.artChar.serverID,
                    ),
                    syncStack_Timestamp = syncStack_Timestamp
                )
            )
        )
    }
}
