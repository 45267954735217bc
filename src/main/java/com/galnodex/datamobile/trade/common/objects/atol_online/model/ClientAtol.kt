/*
 * Gson-mapped buyer contact block; every field is nullable and defaults to null, so any subset can
 * be left unset.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

data class ClientAtol(
    @SerializedName("email")
    var email: String? = null,
    
    @SerializedName("phone")
    var phone: String? = null,
    
    @SerializedName("name")
    var name: String? = null,
    
    @SerializedName("inn")
    var inn: String? = null
)
