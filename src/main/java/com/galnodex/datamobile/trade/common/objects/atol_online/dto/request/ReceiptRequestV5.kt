/*
 * Builds the base receipt body and, unlike the V4 form, requires a non-null ismOptional flag,
 * which is passed through to the ism_optional field.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.dto.request

import com.galnodex.datamobile.trade.common.objects.atol_online.model.ReceiptAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ServiceAtol

class ReceiptRequestV5(
    timestamp: String,
    externalId: String,
    service: ServiceAtol? = null,
    receipt: ReceiptAtol,
    ismOptional: Boolean
) : ReceiptRequest(timestamp, externalId, service, receipt, ismOptional)
