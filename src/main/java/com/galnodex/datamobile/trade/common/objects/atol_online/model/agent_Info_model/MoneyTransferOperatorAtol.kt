/*
 * Gson-mapped holder for a money transfer operator's phones, name, address and inn; every field is
 * nullable and stays null when its JSON key is absent.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MoneyTransferOperatorAtol (
    @SerializedName("phones")
    var phones : ArrayList<String>? = null,

    @SerializedName("name")
    var name : String? = null,

    @SerializedName("address")
    var address : String? = null,

    @SerializedName("inn")
    var inn : String? = null
)
