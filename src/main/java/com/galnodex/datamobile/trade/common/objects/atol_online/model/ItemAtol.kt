package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.PaymentMethodEnumAtol

/**
 * Model T Объект.
 * Параметры чека: Позиция
 * */
open class ItemAtol(
    /** Наименование товара или услуги */
    @SerializedName("name")
    val name: String,
    /** Цена в рублях */
    @SerializedName("price")
    val price: Float,
    /** Количество */
    @SerializedName("quantity")
    val quantity: Float,
    /** Итог в рублях, с учётом всех скидок */
    @SerializedName("sum")
    val sum: Float,
    /** Способ расчёта */
    @SerializedName("payment_method")
    val paymentMethod: PaymentMethodEnumAtol = PaymentMethodEnumAtol.FULL_PAYMENT,
    /** Ставка НДС */
    @SerializedName("vat")
    val vat: VatsAtol,
    /** Сведения об агенте */
    @SerializedName("agent_info")
    val agentInfo: AgentInfoAtol? = null,
    /** Данные о поставщике */
    @SerializedName("supplier_info")
    val supplierInfo: SupplierInfoAtol? = null,
    /** Свойство товара */
    @SerializedName("user_data")
    val userData: String? = null,
    /** Сумма акциза в рублях */
    @SerializedName("excise")
    val excise: Float? = null,
    /** Цифровой код страны происхождения товара */
    @SerializedName("country_code")
    val countryCode: String? = null,
    /** Номер таможенной декларации */
    @SerializedName("declaration_number")
    val declarationNumber: String? = null,
)
