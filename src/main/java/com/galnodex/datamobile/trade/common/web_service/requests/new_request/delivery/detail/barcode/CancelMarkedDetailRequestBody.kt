/*
 * Request body naming one DataMatrix code on a delivery detail, together with an InnerID. Apart
 * from the timestamp, all values default to 0 or an empty string.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

/**
 * Unlike the sibling classes here, the timestamp is an annotated constructor property rather than
 * a body property.
 */
class CancelMarkedDetailRequestBody (
    @SerializedName("InnerID")
    var innerID: Int = 0,

    @SerializedName("DeliveryDetails_ID")
    var deliveryDetailServerId: Int = 0,

    @SerializedName("DataMatrix")
    var dataMatrix: String = "",

    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
): BaseRequestBody()
