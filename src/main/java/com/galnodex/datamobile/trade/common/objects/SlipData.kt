package com.galnodex.datamobile.trade.common.objects

/**
 * Every field is a nullable string defaulting to null, so a slip can be filled from whatever
 * subset of values a payment device reports. Amounts stay unparsed text.
 */
data class SlipData(
    var bank: String? = null, // Банк
    var actionName: String? = null, // Вид оплаты
    var clientName: String? = null, // Имя клиента
    var address: String? = null, // Адрес
    var code: String? = null, // Код
    var terminalSN: String? = null, // SN Терминала
    var sum: String? = null, // Сумма
    var comission: String? = null, // Коммиссия
    var cardType: String? = null, // Тип карты
    var cardNumber: String? = null, // Номер карты
    var aid: String? = null, // AID
    var messageSuccess: String? = null, // Сообщение об успешности
    var rrn: String? = null, // RRN
    var dateTime: String? = null, // Дата и время операции
    var transactionNumber: String? = null, // Номер транзакции
    var transactionID: String? = null, // ID транзакции
    var cardHolder: String? = null, // Держатель карты
    var typeDevice: TypePayDevice? = null, // тип устройства для оплаты
    var data: String? = null // Данные
) {
    constructor(amount: String?) : this(sum = amount) // Сумма (ответ банковского приложения INPAS)

    enum class TypePayDevice {
        INGENICO,
        PAYME,
        CAN2,
        TAP_ON_PHONE
    }
}
