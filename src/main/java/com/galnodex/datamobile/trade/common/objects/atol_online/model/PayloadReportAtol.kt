/*
 * Gson model of a registered receipt's fiscal data. Every field is nullable and defaults to null,
 * so any key missing from the JSON stays null.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

data class PayloadReportAtol(
    @SerializedName("fiscal_receipt_number")
    var fiscal_receipt_number: Int? = null,
    @SerializedName("shift_number")
    var shift_number: Int? = null,
    @SerializedName("receipt_datetime")
    var receipt_datetime: String? = null,
    @SerializedName("total")
    var total: Float? = null,
    @SerializedName("fn_number")
    var fn_number: String? = null,
    @SerializedName("ecr_registration_number")
    var ecr_registration_number: String? = null,
    @SerializedName("fiscal_document_number")
    var fiscal_document_number: Long? = null,
    @SerializedName("fiscal_document_attribute")
    var fiscal_document_attribute: Long? = null,
    @SerializedName("fns_site")
    var fns_site: String? = null,
)
