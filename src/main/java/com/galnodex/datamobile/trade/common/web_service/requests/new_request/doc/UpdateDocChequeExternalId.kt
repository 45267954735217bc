/*
 * Gson request body that sets or clears the external cheque id of a document identified by its
 * server id, with the sync stack timestamp.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.doc

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UpdateDocChequeExternalId(
    @SerializedName("DocServerId")
    var docServerId: Int,
    @SerializedName("ChequeExternalId")
    var chequeExternalId: String?,
    @SerializedName("SyncStack_Timestamp")
    override var syncStack_Timestamp: Long?,
) : BaseRequestBody()
