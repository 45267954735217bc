/*
 * Builds request bodies for barcode and data-matrix operations on one delivery detail and sends
 * each one through a new RestHelper with Webservice.retrofitApi, returning the RestResponse as it
 * comes back. The methods share no state and may be called in any order. Each nullable timestamp
 * is copied as given into the body's sync-stack field. Cancel and add results are typed Int, while
 * recancel and delete results are typed Boolean.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BarcodeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.AddDeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.CancelMarkedDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.DeleteDeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.RecancelAllMarkedDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.RecancelMarkedDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class DeliveryDetailBarcodesRestRepo {
    /**
     * deliveryDetailId goes into the body as the detail's server id, so callers must pass the
     * server-side id; innerId is sent as a separate inner id.
     */
    suspend fun cancelMarkedDetail(
        deliveryDetailId: Int,
        dataMatrix: String,
        innerId: Int,
        timestamp: Long?
    ): RestResponse<Int> {
        val requestBody = CancelMarkedDetailRequestBody(
            innerID = innerId,
            deliveryDetailServerId = deliveryDetailId,
            dataMatrix = dataMatrix,
            syncStack_Timestamp = timestamp
        )
        return RestHelper<Int>().sendRequest(
            Webservice.retrofitApi.cancelMarkedDetail(requestBody)
        )
    }

    /**
     * Targets one barcode record by its server id, unlike recancelAllMarkedDetail, which targets
     * every mark of a detail by the detail's server id.
     */
    suspend fun recancelMarkedDetail(
        deliveryDetailBarcodeId: Int,
        timestamp: Long?
    ): RestResponse<Boolean> {
        val requestBody = RecancelMarkedDetailRequestBody(
            deliveryDetailBarcodeServerId = deliveryDetailBarcodeId,
            syncStackTimestamp = timestamp
        )
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.recancelMarkedDetail(requestBody)
        )
    }

    /**
     * Keyed by the detail's server id rather than by a barcode id, so one call covers the detail's
     * marks as a whole.
     */
    suspend fun recancelAllMarkedDetail(
        deliveryDetailId: Int,
        timestamp: Long?
    ): RestResponse<Boolean> {
        val requestBody = RecancelAllMarkedDetailRequestBody(
            deliveryDetailServerId = deliveryDetailId,
            syncStackTimestamp = timestamp
        )
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.recancelAllMarkedDetail(requestBody)
        )
    }

    /**
     * The BarcodeData value is sent unchanged as the body's barcode field, alongside the detail's
     * server id.
     */
    suspend fun addDeliveryDetailsBarcode(
        deliveryDetailId: Int,
        data: BarcodeData,
        timestamp: Long?
    ): RestResponse<Int> {
        val barcode = AddDeliveryDetailsBarcode(
            deliveryDetailsServerId = deliveryDetailId,
            barcode = data,
            syncStackTimestamp = timestamp
        )
        return RestHelper<Int>().sendRequest(
            Webservice.retrofitApi.addDeliveryDetailsBarcode(barcode)
        )
    }

    /**
     * barcodeId is placed in the barcode server-id field, so it must be the server-side id of the
     * barcode record, not the detail id.
     */
    suspend fun deleteDeliveryDetailsBarcode(
        barcodeId: Int,
        timestamp: Long?
    ): RestResponse<Boolean> {
        val barcode = DeleteDeliveryDetailsBarcode(
            deliveryDetailsBarcodeServerId = barcodeId,
            syncStackTimestamp = timestamp
        )
        return RestHelper<Boolean>().sendRequest(
            Webservice.retrofitApi.deleteDeliveryDetailsBarcode(barcode)
        )
    }
}
