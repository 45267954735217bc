/*
 * Request body that deletes one complex detail by its server ID, which is sent under the JSON key
 * orderComplexDetail_ID rather than the property name.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.order

import com.google.gson.annotations.SerializedName

import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class DeleteOrderComplexDetail(
    @SerializedName("orderComplexDetail_ID") var orderComplexDetailServerId: Int?,
    @SerializedName("SyncStack_Timestamp") override var syncStack_Timestamp: Long?
) : BaseRequestBody()
