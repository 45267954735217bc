/*
 * Runs the cash payment page of the seller checkout, where the cash received is typed into
 * separate rubles and kopecks fields. Each edit checks the amount against the remaining sum and
 * updates the change shown. The remaining sum is sumToPay minus receivedSum of the host's order,
 * and it is stored in the base class before any listener is attached. Next stays disabled until
 * the entry passes the rule for the order's payment type. getEnteredSum and doPay override base
 * hooks, and doPay records the net cash and raises the order's receivedSum.
 */
package com.galnodex.datamobile.trade.forms.seller.checkout

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.addAfterTextChangedListener
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCashFragment
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderCheckoutInteractor
import kotlinx.android.synthetic.main.seller_fragment_checkout_page_payment_cash.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import java.math.RoundingMode

class SellerFragmentOrderCheckoutPaymentCash
    : BaseCheckoutPaymentCashFragment<ActivitySellerOrder, Order>() {

    private val interactor: SellerOrderCheckoutInteractor = SellerOrderCheckoutInteractor()


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container,
                R.layout.seller_fragment_checkout_page_payment_cash)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Next starts disabled so it cannot be pressed before an amount passes checkStatePayment.
        onCheckoutPageListener.enableNextButton(false)
        setSumToPayOrRefund(activity.order!!.sumToPay - activity.order!!.receivedSum)
        setUI()

        // isDigitsOnly is also true for an empty field, so clearing one field still checks the
        // other. A minus sign or a separator skips the check and leaves the button as it was.
        teOrderCheckoutPaymentsGettingSumRub.addAfterTextChangedListener { text ->
            if (TextUtils.isDigitsOnly(text)) {
                checkStatePayment(text.toString(), teOrderCheckoutPaymentsGettingSumCop.text.toString())
            }
        }
        teOrderCheckoutPaymentsGettingSumCop.addAfterTextChangedListener { text ->
            if (TextUtils.isDigitsOnly(text)) {
                checkStatePayment(teOrderCheckoutPaymentsGettingSumRub.text.toString(), text.toString())
            }
        }
        btbOrderCheckoutPaymentsWithoutLease.setOnClickListener {
            // Вносим ровно остаток к оплате, без сдачи
            val rgx = Utils.getParsedCurrency(
                    (activity.order!!.sumToPay - activity.order!!.receivedSum))
            // Setting both fields fires their text listeners, so the button state and change are
            // refreshed before nextPressed runs.
            teOrderCheckoutPaymentsGettingSumRub.setText(rgx[0])
            teOrderCheckoutPaymentsGettingSumCop.setText(rgx[1])
            onCheckoutPageListener.nextPressed()
        }
    }

    private fun setUI() {
        setTotalSum()
        setTotalReceivedSum()
        setTotalGettingSum()
        setLeaseSum()
    }

    private fun setTotalSum() {
        val rgx = Utils.getParsedCurrency(activity.order!!.sumToPay - activity.order!!.receivedSum)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsSumToPay)
                .text = getString(R.string.res_checkout_sum_to_pay_value, rgx[0], rgx[1])
    }

    private fun setTotalReceivedSum() {
        val rgx = Utils.getParsedCurrency(activity.order!!.receivedSum)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsReceivedSum)
                .text = getString(R.string.res_checkout_sum_to_pay_value, rgx[0], rgx[1])
    }

    private fun setTotalGettingSum() {
        // setUI runs before the listeners are attached in onViewCreated, so these defaults do not
        // trigger checkStatePayment.
        teOrderCheckoutPaymentsGettingSumRub.setText("0")
        teOrderCheckoutPaymentsGettingSumCop.setText("00")
    }

    private fun getTotalGettingSum(): Double {
        return activity.order!!.sumToPay - activity.order!!.receivedSum
    }

    private fun setLeaseSum() {
        // getTotalGettingSum returns this same remainder, so the difference is exactly zero and
        // the change hint starts at 0.
        val rgx = Utils.getParsedCurrency(activity.order!!.sumToPay
                - activity.order!!.receivedSum - getTotalGettingSum())
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsSumLease)
                .text = getString(R.string.res_checkout_pay_lease_hint, rgx[0], rgx[1])
    }

    private fun getCashPaymentAmount(): Double {
        var amount = 0.0
        interactor.getReceivedPayments(activity.order!!)
                .filter { it.typePay == 0 }
                .forEach { amount += it.value }
        return amount
    }

    // Example: sumToPay 500.00 and receivedSum 350.00 leave 150.00. Entering 200 and 00 enables
    // Next for MIX and the else branch but not for PREPAY, POSTPAY or OTHER_FORM, and shows change
    // 50.00. The method returns without touching anything only when both fields are empty.
    private fun checkStatePayment(currentRub: String, currentCop: String) {
        if (Utils.nullOrEmpty(currentRub) && Utils.nullOrEmpty(currentCop)) {
            return
        }

        val currentSum = Utils.getJoinedSumFromString(currentRub, currentCop)

        when (activity.order!!.typePay) {
            // PREPAY needs strictly less than the remainder, so exactly 150.00 is refused here,
            // while POSTPAY and OTHER_FORM accept it.
            DMEnums.TypePay.PREPAY -> {
                onCheckoutPageListener.enableNextButton(currentSum > 0
                        && currentSum < getSumToPayOrRefund())
            }
            DMEnums.TypePay.POSTPAY -> {
                onCheckoutPageListener.enableNextButton(currentSum > 0
                        && currentSum <= getSumToPayOrRefund())
            }
            DMEnums.TypePay.MIX -> {
                onCheckoutPageListener.enableNextButton(currentSum > 0)
            }
            DMEnums.TypePay.OTHER_FORM -> {
                onCheckoutPageListener.enableNextButton(currentSum > 0
                        && currentSum <= getSumToPayOrRefund())
            }
            else -> {
                // Сумма должна быть не меньше суммы к оплате
                onCheckoutPageListener.enableNextButton(currentSum >= getSumToPayOrRefund())
            }
        }

        // Change is the excess over the remainder and is never negative. It is stored through
        // setSumLease and read straight back for the hint.
        setSumLease(if (currentSum >= getSumToPayOrRefund())
            currentSum - getSumToPayOrRefund() else 0.0)

        // Установка сдачи
        val rgx = Utils.getParsedCurrency(Utils.getFormattedCurrency(getSumLease()))
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsSumLease)
                .text = getString(R.string.res_checkout_pay_lease_hint, rgx[0], rgx[1])
    }

    // Uses the same joining of both fields that checkStatePayment applies.
    override fun getEnteredSum(): Double {
        return Utils.getJoinedSumFromString(teOrderCheckoutPaymentsGettingSumRub.text.toString(),
                teOrderCheckoutPaymentsGettingSumCop.text.toString())
    }

    // Shows a waiting dialog and does the bookkeeping on the IO dispatcher. It returns true on
    // success, or false after printing and reporting any exception.
    override suspend fun doPay(receivedSum: Double, sumLease: Double): Boolean {
        showWaiting(null, getString(R.string.res_state_paying),
                getString(R.string.res_cancel), "DoPayDialog")

        return withContext(Dispatchers.IO) {
            try {
                val payment = OrderPayment()
                payment.value = receivedSum
                payment.typePay = 0
                payment.docID = activity.order!!.innerID

                // Example: receivedSum 200.00 with sumLease 50.00 records a payment of 150.00, so
                // only the cash that stays counts toward the order.
                if (sumLease > 0) {
                    // Сдача вычитается из принятой суммы
                    val paymentWrite = OrderPayment()
                    paymentWrite.value = sumLease
                    paymentWrite.typePay = 0
                    paymentWrite.docID = activity.order!!.innerID
                    payment.value -= paymentWrite.value
                }

                // The cash payment, with typePay 0, is appended to the list held on
                // FiscalPrintService.
                FiscalPrintService.receivedPayments.add(payment)

                // The BigDecimal sum is rounded HALF_UP to two places, so 350.00 + 150.00 stores
                // 500.00, and 0.1 + 0.2 stores 0.30 rather than 0.30000000000000004.
                activity.order!!.receivedSum = (BigDecimal(activity.order!!.receivedSum) + payment.value.toBigDecimal())
                        .setScale(2, RoundingMode.HALF_UP).toDouble()

                true
            } catch (ex: Exception) {
                ex.printStackTrace()
                Utils.showError(getString(R.string.res_error), ex.message)
                false
            }
        }
    }
}
