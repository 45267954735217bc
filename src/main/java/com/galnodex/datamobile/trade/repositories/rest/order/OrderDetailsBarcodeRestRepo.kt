/*
 * Syncs scanned barcodes attached to order lines. One method adds a barcode, one deletes a single
 * barcode by its server ID, and one deletes by order line. Each builds its request with
 * Core.deviceID and the given timestamp, calls retrofitApi and returns what RestHelper.sendRequest
 * produces. Adding is typed Int and both deletes are typed Boolean.
 */
package com.galnodex.datamobile.trade.repositories.rest.order

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode.AddOrderDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode.DeleteAllOrderDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode.DeleteOrderDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class OrderDetailsBarcodeRestRepo {
    suspend fun deleteOrderDetailsBarcode(
        orderDetailsBarcode: OrderDetailsBarcode,
        timestamp: Long?
    ): RestResponse<Boolean> {
        // A single barcode is identified by the barcode's own serverID; the order line and the
        // barcode data are not sent.
        val deleteOrderDetailsBarcode =
            DeleteOrderDetailsBarcode(
                orderDetailsBarcode_ID = orderDetailsBarcode.serverID,
                mDeviceID = Core.deviceID,
                syncStackTimestamp = timestamp
            )
        val deferred = Webservice.retrofitApi.deleteOrderDetailsBarcode(deleteOrderDetailsBarcode)
        return RestHelper<Boolean>().sendRequest(deferred)
    }

    suspend fun addOrderDetailsBarcode(
        orderDetailsBarcode: OrderDetailsBarcode,
        syncStack_Timestamp: Long?
    ): RestResponse<Int> {
        // The four barcode forms on the object (raw, full, Kiz, GS1) are grouped into one nested
        // BarcodeData. The order line and artChar IDs stay at the top level of the body.
        val addOrderDetailsBarcode =
            AddOrderDetailsBarcode(
                mOrderDetails_ID = orderDetailsBarcode.orderDetails_ID,
                artChar_ID = orderDetailsBarcode.artChar_ID,
                barcodeData = BarcodeData(
                    barcodeRaw = orderDetailsBarcode.barcodeRaw,
                    barcodeFull = orderDetailsBarcode.barcodeFull,
                    barcodeKiz = orderDetailsBarcode.barcodeKiz,
                    barcodeGs1 = orderDetailsBarcode.barcodeGs1
                ),
                mDeviceID = Core.deviceID,
                syncStackTimestamp = syncStack_Timestamp
            )
        val deferred = Webservice.retrofitApi.addOrderDetailsBarcode(addOrderDetailsBarcode)
        return RestHelper<Int>().sendRequest(deferred)
    }

    suspend fun deleteAllOrderDetailsBarcode(
        orderDetailsBarcode: OrderDetailsBarcode,
        timestamp: Long?
    ): RestResponse<Boolean> {
        // Only orderDetails_ID is read from the barcode passed in; its own serverID and data are
        // not sent. Any barcode of the same order line therefore produces the same request.
        val deleteAllOrderDetailsBarcode =
            DeleteAllOrderDetailsBarcode(
                orderDetails_ID = orderDetailsBarcode.orderDetails_ID,
                mDeviceID = Core.deviceID,
                syncStackTimestamp = timestamp
            )
        val deferred = Webservice.retrofitApi
            .deleteAllOrderDetailsBarcode(deleteAllOrderDetailsBarcode)
        return RestHelper<Boolean>().sendRequest(deferred)
    }
}
