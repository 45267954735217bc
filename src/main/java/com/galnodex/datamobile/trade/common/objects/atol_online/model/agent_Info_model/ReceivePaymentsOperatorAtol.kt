/*
 * Gson-mapped receive-payments operator that holds only a nullable phone list, null when the key
 * is absent.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ReceivePaymentsOperatorAtol (
    @SerializedName("phones")
    var phones: ArrayList<String>? = null
)
