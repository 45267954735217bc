/*
 * Holds four nullable barcode forms under Gson keys. It does not extend BaseRequestBody, so no
 * DeviceSN is added.
 */
package com.galnodex.datamobile.trade.common.web_service.requests.new_request

import com.google.gson.annotations.SerializedName

data class BarcodeData(
    @SerializedName("BarcodeRaw") val barcodeRaw: String?,
    @SerializedName("BarcodeFull") val barcodeFull: String?,
    @SerializedName("BarcodeKiz") val barcodeKiz: String?,
    @SerializedName("BarcodeGs1") val barcodeGs1: String?
)
