/*
 * Sends order complex details to the server and deletes them there. The add call flattens an
 * OrderComplexDetail and its optional complexArtChar chain into one request body with
 * Core.deviceID. The delete call sends only a server id and the sync timestamp. Both pass the
 * optional syncStack_Timestamp through unchanged and send the request with a new RestHelper.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.OrderComplexDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.DeleteOrderComplexDetail
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderComplexDetailRestRepo {

    suspend fun addOrderComplexDetail(orderDetailServerID: Int, orderComplexDetail: OrderComplexDetail, syncStack_Timestamp: Long?): RestResponse<Int> {
        // Both the orderDetailServerID parameter and the object's own orderDetail_ID are sent. If
        // complexArtChar or its parentArtChar is null, the matching id goes as null. For example,
        // a complexArtChar with no parent sends complexArtCharServerId set and
        // complexArtCharParentServerId null.
        val body = OrderComplexDetailRequestBody(
            deviceId = Core.deviceID,
            orderDetailServerID = orderDetailServerID,
            orderComplexDetailServerId = orderComplexDetail.serverID,
            qty = orderComplexDetail.qty,
            orderDetailId = orderComplexDetail.orderDetail_ID,
            syncStack_Timestamp = syncStack_Timestamp,
            complexArtCharServerId = orderComplexDetail.complexArtChar?.serverID,
            complexArtCharParentServerId = orderComplexDetail.complexArtChar?.parentArtChar?.serverID
        )

        val addOrderComplexDetailAsync = Webservice.retrofitApi.addOrderComplexDetail(body)
        return RestHelper<Int>().sendRequest(addOrderComplexDetailAsync)
    }

    suspend fun deleteOrderComplexDetail(orderDetailIdServerID: Int, syncStack_Timestamp: Long?): RestResponse<Boolean> {
        // The parameter named orderDetailIdServerID is sent as orderComplexDetailServerId, so
        // callers must pass the complex detail's server id.
        val deleteOrderComplexDetail = DeleteOrderComplexDetail(
            orderComplexDetailServerId = orderDetailIdServerID,
            syncStack_Timestamp = syncStack_Timestamp
        )


        val deleteOrderComplexDetailAsync =
            Webservice.retrofitApi.deleteOrderComplexDetail(deleteOrderComplexDetail)
        return RestHelper<Boolean>().sendRequest(deleteOrderComplexDetailAsync)
    }
}
