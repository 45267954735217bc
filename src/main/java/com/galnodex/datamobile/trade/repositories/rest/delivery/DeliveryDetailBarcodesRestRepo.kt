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

/**
 * Thin wrappers: each call builds one request body and sends it through a new RestHelper. Nothing
 * local is read or changed, and the timestamp is forwarded as given, null included.
 */
class DeliveryDetailBarcodesRestRepo {
    /**
     * Identifies the mark by detail server id together with its data matrix and innerID. The
     * recancel calls below take only a server id.
     */
    suspend fun cancelMarkedDetail(
        deliveryDetailServerId: Int,
        dataMatrix: String,
        innerID: Int,
        syncStack_Timestamp: Long?
    ): RestResponse<Int> {
        val requestBody = CancelMarkedDetailRequestBody(
            innerID = innerID,
            deliveryDetailServerId = deliveryDetailServerId,
            dataMatrix = dataMatrix,
            syncStack_Timestamp = syncStack_Timestamp
        )
        return RestHelper().sendRequest(
            Webservice.retrofitApi.cancelMarkedDetail(requestBody)
        )
    }

    /**
     * Keyed by the barcode's server id, not the detail's.
     */
    suspend fun recancelMarkedDetail(
        deliveryDetailBarcodeServerId: Int,
        syncStackTimestamp: Long?
    ): RestResponse<Boolean> {
        val requestBody = RecancelMarkedDetailRequestBody(
            deliveryDetailBarcodeServerId = deliveryDetailBarcodeServerId,
            syncStackTimestamp = syncStackTimestamp
        )
        return RestHelper().sendRequest(
            Webservice.retrofitApi.recancelMarkedDetail(requestBody)
        )
    }

    /**
     * Takes the detail server id, unlike recancelMarkedDetail, which takes a barcode id.
     */
    suspend fun recancelAllMarkedDetail(
        deliveryDetailServerId: Int,
        syncStackTimestamp: Long?
    ): RestResponse<Boolean> {
        val requestBody = RecancelAllMarkedDetailRequestBody(
            deliveryDetailServerId = deliveryDetailServerId,
            syncStackTimestamp = syncStackTimestamp
        )
        return RestHelper().sendRequest(
            Webservice.retrofitApi.recancelAllMarkedDetail(requestBody)
        )
    }

    /**
     * The whole BarcodeData object goes into the body, not only a barcode string. This returns an
     * Int response, while delete returns a Boolean one.
     */
    suspend fun addDeliveryDetailsBarcode(
        deliveryDetailsServerId: Int,
        barcodeData: BarcodeData,
        syncStackTimestamp: Long?
    ): RestResponse<Int> {
        val barcode = AddDeliveryDetailsBarcode(
            deliveryDetailsServerId = deliveryDetailsServerId,
            barcode = barcodeData,
            syncStackTimestamp = syncStackTimestamp
        )
        return RestHelper().sendRequest(
            Webservice.retrofitApi.addDeliveryDetailsBarcode(barcode)
        )
    }

    suspend fun deleteDeliveryDetailsBarcode(
        deliveryDetailsBarcodeServerId: Int,
        syncStackTimestamp: Long?
    ): RestResponse<Boolean> {
        val barcode = DeleteDeliveryDetailsBarcode(
            deliveryDetailsBarcodeServerId = deliveryDetailsBarcodeServerId,
            syncStackTimestamp = syncStackTimestamp
        )
        return RestHelper().sendRequest(
            Webservice.retrofitApi.deleteDeliveryDetailsBarcode(barcode)
        )
    }
}
