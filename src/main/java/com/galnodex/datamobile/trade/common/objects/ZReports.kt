package com.galnodex.datamobile.trade.common.objects

import com.google.gson.annotations.SerializedName

/**
 * Wraps the list so Gson serializes it under the key ZReport, as the SOAP request nests its
 * ZReport elements inside ZReports.
 */
data class ZReports(
    @SerializedName("ZReport") var zReports: List<ZReport>
)
