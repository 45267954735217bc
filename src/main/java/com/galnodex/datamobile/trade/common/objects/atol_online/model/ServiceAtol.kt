/*
 * Wraps a nullable callback URL, which Gson serializes under the callback_url key.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

data class ServiceAtol(
    @SerializedName("callback_url") val callbackUrl: String?
)
