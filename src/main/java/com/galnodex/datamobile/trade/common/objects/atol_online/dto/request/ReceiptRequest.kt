/*
 * Base body of a receipt request; Gson writes its fields under the keys timestamp, external_id,
 * service, receipt and ism_optional.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.dto.request

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ReceiptAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ServiceAtol

/**
 * Open so versioned subclasses can reuse it; service and ismOptional default to null.
 */
open class ReceiptRequest(
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("external_id")
    val externalId: String,
    @SerializedName("service")
    val service: ServiceAtol? = null,
    @SerializedName("receipt")
    val receipt: ReceiptAtol,
    @SerializedName("ism_optional")
    val ismOptional: Boolean? = null
)
