package com.galnodex.datamobile.trade.common.objects

import com.google.gson.annotations.SerializedName

/**
 * Z-отчёт (закрытие смены ККМ), строка таблицы ZReports. Gson writes it under the same names as
 * the SOAP request: Date, KKMNumber, SessionNumber, ChequeQty, NotSentQty, LastSentDate,
 * CashierName. [id] is the local row id and is not sent.
 */
class ZReport {

    @Transient
    var id: Int = 0

    @SerializedName("Date")
    var date: String? = null

    @SerializedName("KKMNumber")
    var kkmNumber: String? = null

    @SerializedName("SessionNumber")
    var sessionNumber: Int = 0

    @SerializedName("ChequeQty")
    var chequeQty: Int = 0

    @SerializedName("NotSentQty")
    var notSentQty: Int = 0

    @SerializedName("LastSentDate")
    var lastSentDate: String? = null

    @SerializedName("CashierName")
    var cashierName: String? = null
}
