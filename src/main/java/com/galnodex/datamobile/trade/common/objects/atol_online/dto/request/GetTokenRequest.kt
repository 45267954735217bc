/*
 * Carries the login and pass pair that Gson serializes into a token request body.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.dto.request

import com.google.gson.annotations.SerializedName

data class GetTokenRequest(
    @SerializedName("login")
    val login: String,
    @SerializedName("pass")
    val pass: String)
