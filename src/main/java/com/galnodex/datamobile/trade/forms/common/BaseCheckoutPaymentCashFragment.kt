/*
 * Handles the cash-payment step of checkout. Pressing Next launches a coroutine that passes the
 * subclass's entered sum and sumLease to doPay, and it moves to the next page only when doPay
 * returns true. A false result or any exception is shown as an error.
 */
package com.galnodex.datamobile.trade.forms.common

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

@Suppress("LeakingThis", "PropertyName")
abstract class BaseCheckoutPaymentCashFragment<A : DMBaseDocActivity, D : BaseDocument> : BaseCheckoutFragment<A, D>(),
    CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onDestroy() {
        // Cancels running payment coroutines but leaves the scope's job active.
        coroutineContext.cancelChildren()
        super.onDestroy()
    }

    /**
     * The JvmName renames avoid JVM clashes with the explicit getter and setter functions below.
     */
    protected var sumLease: Double = 0.0
        @JvmName("sumLeaseValue") get
        @JvmName("sumLeaseValue") set
    protected fun getSumLease(): Double = sumLease
    protected fun setSumLease(value: Double) { sumLease = value }
    protected var sumToPayOrRefund: Double = 0.0
        @JvmName("sumToPayOrRefundValue") get
        @JvmName("sumToPayOrRefundValue") set
    protected fun getSumToPayOrRefund(): Double = sumToPayOrRefund
    protected fun setSumToPayOrRefund(value: Double) { sumToPayOrRefund = value }

    override fun nextPressed(): Boolean {
        // launch returns at once, so the keyboard is hidden and true returned before payment
        // finishes.
        launch {
            try {
                val result = doPay(getEnteredSum(), sumLease)
                if (!result) throw Exception(getString(R.string.res_checkout_save_pay_info_error))
                getOnCheckoutPageListener().setNextPage()
            } catch (ex: CancellationException) {
                // Rethrown so that cancellation is not reported as an error by the catch below.
                throw ex
            } catch (ex: Exception) {
                Utils.showError(ex)
            }
        }
        Utils.hideKeyboard(parentActivity)
        return true
    }

    abstract fun getEnteredSum(): Double

    abstract suspend fun doPay(sum: Double, sumLease: Double): Boolean
}
