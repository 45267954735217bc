/*
 * Error record filled from JSON by Gson; every field defaults to null when its key is absent.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "text" fills message.
 */
data class ErrorAtol(
    @SerializedName("error_id")
    var error_id: String? = null,
    @SerializedName("code")
    var code: Int? = null,
    @SerializedName("text")
    var message: String? = null,
    @SerializedName("type")
    var type: String? = null
)
