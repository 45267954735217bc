package com.galnodex.datamobile.trade.common.objects

// Чек для вывода на печать
data class ChequeData (
    // Серийный номер устройства
    var DeviceSN      : String? = null,
    // Номер текущей смены
    var SessionNumber : Int = 0,
    // Номер текущего чека в смене
    var ChequesQtyOnSession : Int = 0,
    // Дата и время текущего чека
    var CurrentDateTime     : String? = null
)
