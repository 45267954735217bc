package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.PaymentMethodEnumAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.PaymentObjectEnumAtol

/**
 * Model T Объект.
 * Параметры чека: Позиция (Version ^4)
 * */
class ItemAtolVer4(
    name: String,
    price: Float,
    quantity: Float,
    sum: Float,
    paymentMethod: PaymentMethodEnumAtol = PaymentMethodEnumAtol.FULL_PAYMENT,
    vat: VatsAtol,
    agentInfo: AgentInfoAtol? = null,
    supplierInfo: SupplierInfoAtol? = null,
    userData: String? = null,
    excise: Float? = null,
    countryCode: String? = null,
    declarationNumber: String? = null,
    /** Единицa измерения*/
    @SerializedName("measurment_unit")
    val measurmentUnit: String? = null,
    @SerializedName("nomenclature_code")
    val nomenclatureCode: String? = null,
    /** Объект расчёта */
    @SerializedName("payment_object")
    val paymentObject: PaymentObjectEnumAtol = PaymentObjectEnumAtol.COMMODITY
) : ItemAtol(
    name, price, quantity, sum, paymentMethod, vat,
    agentInfo, supplierInfo,
    userData, excise,
    countryCode, declarationNumber
)
