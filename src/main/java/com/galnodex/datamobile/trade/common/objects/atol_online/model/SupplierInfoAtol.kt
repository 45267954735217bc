/*
 * Describes a supplier for Gson as phones, name and inn, each nullable and defaulting to null.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class SupplierInfoAtol(
    @SerializedName("phones") var phones: ArrayList<String>? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("inn") var inn: String? = null
)
