/*
 * Gson-mapped paying agent data: an operation string and a phone list, both null when the JSON
 * omits them.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PayingAgentAtol (
    @SerializedName("operation")
    var operation : String? = null,

    @SerializedName("phones")
    var phones: ArrayList<String>? = null
)
