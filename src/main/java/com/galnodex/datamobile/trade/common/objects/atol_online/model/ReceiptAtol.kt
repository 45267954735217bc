/*
 * Holds a receipt that Gson maps to and from JSON under each @SerializedName key. Client, company,
 * items, payments and total must be given, while vats, cashier and both additional props default
 * to null.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ReceiptAtol(
    @SerializedName("client") var client: ClientAtol,
    @SerializedName("company") var company: CompanyAtol,
    @SerializedName("items") var items: ArrayList<ItemAtol>,
    @SerializedName("payments") var payments: ArrayList<PaymentsAtol>,
    @SerializedName("vats") var vats: ArrayList<VatsAtol>? = null,
    @SerializedName("total") var total: Float,
    @SerializedName("additional_check_props") val additionalCheckProps: String? = null,
    @SerializedName("cashier") val cashier: String? = null,
    @SerializedName("additional_user_props") val additionalUserProps: AdditionalUserPropsAtol? = null
)
