/*
 * Gson-mapped name/value pair; both strings are nullable and serialize under the keys "name" and
 * "value".
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

data class AdditionalUserPropsAtol(
    
    @SerializedName("name")
    val name: String?,

    
    @SerializedName("value")
    val value: String?
)
