package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.PaymentMethodEnumAtol

/**
 * Model T Объект.
 * Параметры чека: Позиция (Version ^5)
 * */
class ItemAtolVer5(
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
    /** Мера количества предмета расчёта*/
    @SerializedName("measure")
    val measure: Int = 0,
    /** Признак предмета расчёта */
    @SerializedName("payment_object")
    val paymentObject: Int,
    /** Количество товара, имеющего код маркировки */
    @SerializedName("mark_quantity")
    val markQuantity: MarkQuantityAtol? = null,
    /** Режим обработки кода маркировки */
    @SerializedName("mark_processing_mode")
    val markProcessingMode: String? = null,
    /** Код маркировки */
    @SerializedName("mark_code")
    val markCode: MarkCodeAtol? = null
) : ItemAtol(
    name, price, quantity, sum, paymentMethod, vat,
    agentInfo, supplierInfo,
    userData, excise,
    countryCode, declarationNumber
)
