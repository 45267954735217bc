package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol

/**
 * Model С Объект.
 * Параметры чека: Сведения о кассе или об организации
 * */
data class CompanyAtol(
    @SerializedName("email")
    var email: String,
    /** Система налогообложения */
    @SerializedName("sno")
    var sno: SnoEnumAtol,
    /** ИНН организации */
    @SerializedName("inn")
    val inn: String = Settings.ATOL_ONLINE_KKT_INN,
    /** Адрес места расчетов */
    @SerializedName("payment_address")
    var paymentAddress: String
)
