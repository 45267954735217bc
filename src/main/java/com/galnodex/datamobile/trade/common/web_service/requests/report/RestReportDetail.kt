/*
 * Holds the IDs of the deliveries, delivery refunds, delivery tasks, orders and order refunds
 * linked to a report. Each group is sent as one nullable string, not as an array.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.report

import com.google.gson.annotations.SerializedName

class RestReportDetail (

    @SerializedName("ReportDeliveryIDs")
    var deliveryIds: String?,
    @SerializedName("ReportDeliveryRefundIDs")
    var deliveryRefundIds: String?,
    @SerializedName("ReportDeliveryTaskIDs")
    var deliveryTaskIds: String?,
    @SerializedName("ReportOrderIDs")
    var orderIds: String?,
    @SerializedName("ReportOrderRefundIDs")
    var orderRefundIds: String?
)
