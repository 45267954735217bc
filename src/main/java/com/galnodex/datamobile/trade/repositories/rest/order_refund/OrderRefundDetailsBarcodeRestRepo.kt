/*
 * Sends barcode changes for refund detail lines to the server: adding one barcode, deleting one,
 * and a delete keyed by the detail. Each method wraps a request object in the matching
 * Webservice.retrofitApi call, passes it through a new RestHelper and returns the RestResponse as
 * it comes back. The class holds no state. Every request fills user_id from Core.deviceID and
 * carries an optional sync timestamp, which is null by default and passed through unchanged.
 */
package com.galnodex.datamobile.trade.repositories.rest.order_refund

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode.AddOrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode.DeleteAllOrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode.DeleteOrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderRefundDetailsBarcodeRestRepo {

    /**
     * Targets a single barcode by its serverID. The barcode strings and the detail id on the
     * object are not sent.
     */
    suspend fun deleteOrderRefundDetailsBarcode(
        orderRefundDetailsBarcode: OrderRefundDetailsBarcode,
        syncStack_Timestamp: Long? = null,
    ): RestResponse<Boolean> = RestHelper<Boolean>().sendRequest(
        Webservice.retrofitApi.deleteOrderRefundDetailsBarcode(
            DeleteOrderRefundDetailsBarcode(
                orderRefundDetailsBarcodeId = orderRefundDetailsBarcode.serverID,
                user_id = Core.deviceID,
                syncStack_Timestamp = syncStack_Timestamp
            )
        )
    )

    /**
     * The barcode's orderRefundDetailsId is sent in the field named orderRefundDetailsServerId, so
     * that value has to be the detail's server-side id. The four barcode strings are copied as
     * they stand into a BarcodeData. The timestamp parameter here is spelled syncStackTimestamp,
     * unlike the other two methods, and this matters to callers that use named arguments.
     */
    suspend fun addOrderRefundDetailsBarcode(orderRefundDetailsBarcode: OrderRefundDetailsBarcode, syncStackTimestamp: Long? = null): RestResponse<Int>
            = RestHelper<Int>().sendRequest(
        Webservice.retrofitApi.addOrderRefundDetailsBarcode(
            AddOrderRefundDetailsBarcode(
                orderRefundDetailsServerId = orderRefundDetailsBarcode.orderRefundDetailsId,
                artCharId = orderRefundDetailsBarcode.artCharId,
                user_id = Core.deviceID,
                barcodeData = BarcodeData(
                    barcodeRaw = orderRefundDetailsBarcode.barcodeRaw,
                    barcodeFull = orderRefundDetailsBarcode.barcodeFull,
                    barcodeKiz = orderRefundDetailsBarcode.barcodeKiz,
                    barcodeGs1 = orderRefundDetailsBarcode.barcodeGs1,
                ),
                syncStack_Timestamp = syncStackTimestamp
            )
        )
    )

    /**
     * Only the barcode's orderRefundDetailsId is read, plus Core.deviceID and the timestamp. Any
     * two barcodes of the same detail therefore produce the same request, and the barcode's own
     * serverID and strings play no part.
     */
    suspend fun deleteAllOrderRefundDetailsBarcode(
        orderRefundDetailsBarcode: OrderRefundDetailsBarcode,
        syncStack_Timestamp: Long? = null,
    ): RestResponse<Boolean> = RestHelper<Boolean>().sendRequest(
        Webservice.retrofitApi.deleteAllOrderRefundDetailsBarcode(
            DeleteAllOrderRefundDetailsBarcode(
                orderRefundDetailsId = orderRefundDetailsBarcode.orderRefundDetailsId,
                user_id = Core.deviceID,
                syncStack_Timestamp = syncStack_Timestamp
            )
        )
    )

}
