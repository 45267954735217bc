/*
 * Request body holding only the delivery detail id, sent under DeliveryDetails_ID, plus whatever
 * BaseRequestBody supplies.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class GetDeliveryDetailBarcodes (
    @SerializedName("DeliveryDetails_ID")
    var deliveryDetailsId: Int
) : BaseRequestBody()
