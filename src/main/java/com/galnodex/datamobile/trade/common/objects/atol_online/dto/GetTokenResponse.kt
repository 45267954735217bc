/*
 * Gson maps the JSON keys error, token and timestamp onto this reply object.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.dto

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.ErrorAtol

/**
 * Every field is nullable, so a key missing from the reply leaves that field null.
 */
data class GetTokenResponse(
    @SerializedName("error")
    var error: ErrorAtol? = null,
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("timestamp")
    var timestamp: String? = null
)
