package com.galnodex.datamobile.trade.common.web_service.requests

/**
 * Defaults of -1 and an empty string are sent as they are when nothing is passed.
 */
class ArtCharRequestBody(
    var artCharId: Int = -1,
    var shopId: Int = -1,
    override var deviceSn: String = "",
    override var userId: Int = -1
) : CommonRequestBody()
