/*
 * Builds the base receipt body without an ismOptional argument, so that field keeps its null
 * default and only timestamp, externalId, service and receipt are set.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.dto.request

import com.galnodex.datamobile.trade.common.objects.atol_online.model.ReceiptAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ServiceAtol

open class ReceiptRequestV4(
    timestamp: String,
    externalId: String,
    service: ServiceAtol? = null,
    receipt: ReceiptAtol
) : ReceiptRequest(timestamp, externalId, service, receipt)
