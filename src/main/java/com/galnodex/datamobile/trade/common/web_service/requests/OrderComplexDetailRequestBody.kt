package com.galnodex.datamobile.trade.common.web_service.requests

/**
 * Numeric fields default to -967 and the timestamp defaults to -1 unless passed in. Null is also
 * accepted.
 */
class OrderComplexDetailRequestBody(
    deviceSn: String,
    var orderComplexDetailServerID: Int? = -967,
    var serverID: Int? = -967,
    var qty: Float? = -967.0f,
    var orderDetailID: Int? = -967,
    var complexArtCharID: Int? = -967,
    var parentID: Int? = -967,
    var SyncStack_Timestamp: Long? = -1,
) : CommonRequestBody(
    deviceSn = deviceSn,
)
