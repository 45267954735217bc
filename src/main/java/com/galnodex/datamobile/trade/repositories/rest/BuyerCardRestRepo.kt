/*
 * Looks up a buyer card by a barcode string, sending it with Core.deviceID through a new
 * RestHelper and returning the typed BuyerCard result.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.BuyerCardRequestBody
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

class BuyerCardRestRepo {

    suspend fun getBuyerCardByBarcode(barcode: String): RestResponse<BuyerCard> {
        val deviceId = Core.deviceID
        // The barcode is passed as given; an empty string is not checked here and goes to the
        // server unchanged.
        val body = BuyerCardRequestBody(deviceId, barcode)

        val getBuyerCardByBarcodeAsync = Webservice.retrofitApi.getBuyerCardByBarcode(body)
        return RestHelper<BuyerCard>().sendRequest(getBuyerCardByBarcodeAsync)
    }
}
