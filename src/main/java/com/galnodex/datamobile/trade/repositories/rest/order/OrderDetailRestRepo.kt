/*
 * Pushes order line changes to the server through retrofitApi. Add, update and delete each build
 * one request body, call the endpoint and return the RestResponse from a new RestHelper. Adding is
 * typed Int while update and delete are typed Boolean. None of these bodies carry the device ID.
 */
package com.galnodex.datamobile.trade.repositories.rest.order

import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.DeleteOrderDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.AddOrderDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderDetailRestRepo {
    suspend fun addOrderDetail(
        orderId: Int,
        detail: OrderDetail,
        syncStack_Timestamp: Long?
    ): RestResponse<Int> {
        // The whole OrderDetail object is sent, with the owning order's ID alongside it rather
        // than read from the detail.
        val addOrderDetailRequestBody = AddOrderDetailRequestBody(
            orderDetail = detail,
            order_ID = orderId,
            syncStackTimestamp = syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.addOrderDetail(addOrderDetailRequestBody)
        return RestHelper<Int>().sendRequest(deferred)
    }

    suspend fun updateOrderDetail(detail: OrderDetail, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // Only serverID, qty and price are sent, so other changes on the detail are not pushed by
        // this call. Here the timestamp goes into a field named syncStamp.
        val orderDetail = UpdateOrderDetail(
            serverID = detail.serverID,
            qty = detail.qty,
            price = detail.price,
            syncStamp = syncStack_Timestamp
        )
        val deferred = Webservice.retrofitApi.updateOrderDetail(orderDetail)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun deleteOrderDetail(orderDetailId: Int, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // The line is identified only by the ID passed in, so the caller needs no OrderDetail
        // object to delete it.
        val orderDetail = DeleteOrderDetail(orderDetailId = orderDetailId, syncStackTimestamp = syncStack_Timestamp)
        val deferred = Webservice.retrofitApi.deleteOrderDetail(orderDetail)
        return RestHelper<Boolean>().sendRequest(deferred)
    }
}
