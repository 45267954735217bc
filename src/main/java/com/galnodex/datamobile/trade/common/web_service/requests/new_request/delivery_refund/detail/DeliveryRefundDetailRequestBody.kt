/*
 * Request body built on CommonRequestBody with a device serial. It adds a refund ID and the
 * DeliveryRefundDetail object itself, rather than the flattened request form.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail

import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody

class DeliveryRefundDetailRequestBody(
    deviceSn: String,
    var deliveryRefundId: Int? = -967,
    var deliveryRefundDetail: DeliveryRefundDetail? = null
) : CommonRequestBody(deviceSn)
