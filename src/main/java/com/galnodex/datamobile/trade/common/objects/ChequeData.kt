package com.galnodex.datamobile.trade.common.objects

// Чек для вывода на печать
data class ChequeData (
    // Серийный номер устройства
    var deviceSN      : String? = null,
    // Номер текущей смены
    var sessionNumber : Int = 0,
    // Номер текущего чека в смене
    var chequesQtyOnSession : Int = 0,
    // Дата и время текущего чека
    var currentDateTime     : String? = null
)
