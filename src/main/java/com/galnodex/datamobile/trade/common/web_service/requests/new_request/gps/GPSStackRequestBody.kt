/*
 * Request body for one GPS point that extends CommonRequestBody instead of BaseRequestBody and has
 * no SerializedName keys.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps

import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

/**
 * deviceSn and userId are plain parameters passed to CommonRequestBody, not properties.
 * Coordinates and all linked ids default to -967, and date defaults to null.
 */
class GPSStackRequestBody(
    deviceSn: String = "",
    userId: Int = -1,

    var date: String? = null,
    var latitude: Double? = -967.0,
    var longitude: Double? = -967.0,
    var deliveryID: Int? = -967,
    var deliveryRefundID: Int? = -967,
    var deliveryTaskID: Int? = -967,
    var orderID: Int? = -967,
    var orderRefundID: Int? = -967

) : CommonRequestBody(deviceSn, userId)
