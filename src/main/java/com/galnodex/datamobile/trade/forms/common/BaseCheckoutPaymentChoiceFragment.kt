/*
 * Holds the amount to pay or refund for payment-choice checkout fragments.
 */
package com.galnodex.datamobile.trade.forms.common

import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.objects.BaseDocument

@Suppress("LeakingThis", "PropertyName")
abstract class BaseCheckoutPaymentChoiceFragment<A : DMBaseDocActivity, D : BaseDocument> :
    BaseCheckoutFragment<A, D>() {

    /**
     * The JvmName renames avoid JVM clashes with the explicit getSumToPayOrRefund and
     * setSumToPayOrRefund functions.
     */
    protected var sumToPayOrRefund: Double = 0.0
        @JvmName("sumToPayOrRefundValue") get
        @JvmName("sumToPayOrRefundValue") set
    protected fun getSumToPayOrRefund(): Double = sumToPayOrRefund
    protected fun setSumToPayOrRefund(value: Double) { sumToPayOrRefund = value }
}
