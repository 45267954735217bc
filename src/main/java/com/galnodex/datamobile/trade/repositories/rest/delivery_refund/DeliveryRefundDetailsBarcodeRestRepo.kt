/*
 * Adds and removes barcodes on refund detail lines at the server. Adding sends the detail's server
 * id, artCharId and BarcodeData, and returns RestResponse<Int>. Deleting sends only the barcode's
 * own server id and returns RestResponse<Boolean>. Both pass syncStackTimestamp through unchanged,
 * including null.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery_refund

import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.barcode.AddDeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.barcode.DeleteDeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryRefundDetailsBarcodeRestRepo {

    suspend fun addDeliveryRefundDetailsBarcode(
        deliveryRefundDetailsServerId: Int,
        artCharId: Int,
        barcodeData: BarcodeData,
        syncStackTimestamp: Long?
    ): RestResponse<Int> {
        // Named arguments are used, so the parameter order of this method does not have to match
        // the request type. Both the detail id and artCharId must be supplied.
        val barcode = AddDeliveryRefundDetailsBarcode(
            deliveryRefundDetailsId = deliveryRefundDetailsServerId,
            barcode = barcodeData,
            artCharId = artCharId,
            syncStackTimestamp = syncStackTimestamp
        )
        val restCall = Webservice.retrofitApi.addDeliveryRefundDetailsBarcode(barcode)
        return RestHelper<Int>().sendRequest(restCall)
    }

    suspend fun deleteDeliveryRefundDetailsBarcode(
        deliveryRefundDetailsBarcodeServerId: Int,
        syncStackTimestamp: Long?
    ): RestResponse<Boolean> {
        // Delete is addressed by the barcode's own server id, not by the detail it belongs to.
        val barcode = DeleteDeliveryRefundDetailsBarcode(
            deliveryRefundDetailsBarcodeId = deliveryRefundDetailsBarcodeServerId,
            syncStackTimestamp = syncStackTimestamp,
        )
        val restCall = Webservice.retrofitApi.deleteDeliveryRefundDetailsBarcode(barcode)
        return RestHelper<Boolean>().sendRequest(restCall)
    }
}
