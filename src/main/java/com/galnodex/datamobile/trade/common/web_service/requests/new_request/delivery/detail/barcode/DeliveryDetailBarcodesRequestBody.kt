/*
 * Request body built on CommonRequestBody that sends a device serial and a delivery detail id,
 * under the keys DeviceSN and DeliveryDetails_ID.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * deviceSn overrides the base property and defaults to an empty string, so the caller must supply
 * it.
 */
class DeliveryDetailBarcodesRequestBody (
    @SerializedName("DeviceSN")
    override var deviceSn: String = "",
    @SerializedName("DeliveryDetails_ID")
    var deliveryDetailsServerId: Int = 0,
    @SerializedName("SyncStack_Timestamp") var syncStack_Timestamp: Long?
) : CommonRequestBody()
