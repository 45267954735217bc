/*
 * Extends BasePayment with an innerID field that defaults to 0.
 */
package com.galnodex.datamobile.trade.common.objects

class OrderPayment : BasePayment() {
    var innerID = 0
}
