package com.galnodex.datamobile.trade.common.objects

/**
 * Объект оплаты документа возврата
 * @property innerId Внутренний Id оплаты в документе возврата.
 */
class OrderRefundPayment : BasePayment() {
    /**
     * Starts at 0. Nothing in this class assigns it.
     */
    var innerId: Int = 0
}
