/*
 * Drives the cash step of a delivery checkout: it shows the amount due and the amount already
 * received, takes the cash handed over as separate rouble and kopeck fields, and works out the
 * change. onViewCreated sets the amount due (sumToPayOrRefund) and fills the fields, then wires
 * listeners that call checkStatePayment on each edit to enable Next and update the change. When
 * the base class calls doPay, it records one cash payment with the change already taken out, and
 * adds that payment to the delivery's receivedSum. Every method reads the shared delivery held by
 * the activity, and doPay also changes it.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkout

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.addAfterTextChangedListener
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCashFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryCheckoutInteractor
import kotlinx.android.synthetic.main.delivery_fragment_checkout_page_payment_cash.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import java.math.RoundingMode

class DeliveryFragmentOrderCheckoutPaymentCash
    : BaseCheckoutPaymentCashFragment<ActivityDeliveryOrder, Delivery>() {

    // Reads the delivery's received payments and marks the delivery as started when the first
    // payment is made.
    private val interactor = DeliveryCheckoutInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_payment_cash)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The activity must already hold a delivery when the view is created, or the !! throws.
        val delivery = activity.delivery!!

        // Для смешанных типов оплаты вычитается полученная сумма, для остальных - предоплата.
        val summ = when (delivery.typePay) {
            // For these types the amount due is what remains after everything already received.
            // For other types only the prepayment is taken off, e.g. sumToPay 1000 with
            // prepayedSum 200 gives 800.
            TypePay.MIX, TypePay.PREPAY, TypePay.POSTPAY, TypePay.OTHER_FORM -> {
                delivery.sumToPay - delivery.receivedSum
            }
            else -> {
                delivery.sumToPay - delivery.prepayedSum
            }
        }
        sumToPayOrRefund = Utils.getFormattedCurrency(summ)

        // This runs before the listeners are attached, so prefilling the fields does not call
        // checkStatePayment. The explicit call at the end of the method does that once.
        setUI()

        // Установка обработчика введенного значения.
        teDeliveryCheckoutPaymentsGettingSumRub.addAfterTextChangedListener {
            // isDigitsOnly also returns true for an empty field, so clearing the field still
            // reaches checkStatePayment, which then returns early if both fields are empty.
            if (TextUtils.isDigitsOnly(it)) {
                checkStatePayment(it, teDeliveryCheckoutPaymentsGettingSumCop.text.toString())
            }
        }

        // Установка обработчика введенного значения.
        teDeliveryCheckoutPaymentsGettingSumCop.addAfterTextChangedListener {
            if (TextUtils.isDigitsOnly(it)) {
                checkStatePayment(teDeliveryCheckoutPaymentsGettingSumRub.text.toString(), it)
            }
        }

        btbDeliveryCheckoutPaymentsWithoutLease.setOnClickListener {

            val prepayed = activity.delivery?.prepayedSum ?: 0.0
            // Both branches give the same value, sumToPay minus receivedSum. For example, 1000 -
            // 200 - (500 - 200) and 1000 - 500 are both 500.
            val sum = if (prepayed > 0.0) {
                activity.delivery!!.sumToPay - prepayed - (activity.delivery!!.receivedSum - prepayed)
            } else {
                activity.delivery!!.sumToPay - activity.delivery!!.receivedSum
            }

            val parsedSum = Utils.getParsedCurrency(sum)
            teDeliveryCheckoutPaymentsGettingSumRub.setText(parsedSum[0])
            teDeliveryCheckoutPaymentsGettingSumCop.setText(parsedSum[1])
            // Fills in the exact outstanding amount, so there is no change, and moves straight to
            // the next page.
            onCheckoutPageListener.nextPressed()
        }

        // Проверка текущего состояния страницы.
        checkStatePayment(teDeliveryCheckoutPaymentsGettingSumRub.text.toString(),
                teDeliveryCheckoutPaymentsGettingSumCop.text.toString())
    }

    /**
     * Установка значения сумм на странице.
     */
    private fun setUI() {
        setTotalSum()
        setTotalReceivedSum()
        setTotalGettingSum()
        setLeaseSum()
    }

    private fun getCashPaymentAmount(): Double {
        val deliveryPayments = interactor.getDeliveryReceivedPayments(activity.delivery!!)
        return deliveryPayments.filter { it.typePay == 0 }.sumOf { it.value }
    }

    /**
     * Установка итоговой суммы к оплате на UI.
     */
    private fun setTotalSum() {
        val parsedSum = Utils.getParsedCurrency(activity.delivery!!.sumToPay)
        tvDeliveryCheckoutPaymentsSumToPay.text = getString(R.string.res_checkout_sum_to_pay_value, parsedSum[0], parsedSum[1])
    }

    /**
     * Установка внесенной суммы на UI.
     */
    private fun setTotalReceivedSum() {
        val parsedSum = Utils.getParsedCurrency(activity.delivery!!.receivedSum)
        tvDeliveryCheckoutPaymentsReceivedSum.text = getString(R.string.res_checkout_sum_to_pay_value, parsedSum[0], parsedSum[1])
    }

    /**
     * Установка итоговой сумы приема.
     */
    private fun setTotalGettingSum() {
        val parsedSum = Utils.getParsedCurrency(activity.delivery!!.sumToPay - activity.delivery!!.receivedSum)
        // If the outstanding amount cannot be split into roubles and kopecks, the fields fall back
        // to 0 roubles 00 kopecks.
        if (parsedSum.size >= 2) {
            teDeliveryCheckoutPaymentsGettingSumRub.setText(parsedSum[0])
            teDeliveryCheckoutPaymentsGettingSumCop.setText(parsedSum[1])
        } else {
            teDeliveryCheckoutPaymentsGettingSumRub.setText("0")
            teDeliveryCheckoutPaymentsGettingSumCop.setText("00")
        }
    }

    /**
     * Получение итоговой суммы приема.
     * @return Итоговая сумма приема.
     */
    private fun getTotalGettingSum() = activity.delivery!!.sumToPay - activity.delivery!!.receivedSum

    private fun setLeaseSum() {
        // The subtraction cancels getTotalGettingSum out, so the change shown before any input is
        // zero.
        val parsedSum = Utils.getParsedCurrency(activity.delivery!!.sumToPay - activity.delivery!!.receivedSum - getTotalGettingSum())
        tvDeliveryCheckoutPaymentsSumLease.text = getString(R.string.res_checkout_pay_lease_hint, parsedSum[0], parsedSum[1])
    }

    /**
     * Проверка состояния страницы.
     * Определение событий активации/деактивации кнопки "Далее".
     * @param currentRub Текущее состояние поля ввода "Рубли".
     * @param currentCop Текущее состояние поля ввода "Копейки".
     */
    private fun checkStatePayment(currentRub: String, currentCop: String) {

        // Returns when both fields are empty, which leaves the Next button and the change text as
        // they were.
        if (Utils.nullOrEmpty(currentRub) && Utils.nullOrEmpty(currentCop)) return

        val enteredSum = Utils.getJoinedSumFromString(currentRub, currentCop)

        when (activity.delivery!!.typePay) {
            // These payment types accept a partial cash amount, so any positive sum enables Next.
            // Other types need at least the full amount due.
            TypePay.MIX, TypePay.PREPAY, TypePay.POSTPAY, TypePay.OTHER_FORM -> {
                onCheckoutPageListener.enableNextButton(enteredSum > 0.0)
            }
            else -> {
                onCheckoutPageListener.enableNextButton(enteredSum >= sumToPayOrRefund)
            }
        }

        // The change is whatever exceeds the amount due, never negative. For example, 1000.00
        // entered against 950.00 due gives 50.00.
        this.sumLease = if (enteredSum >= sumToPayOrRefund) {
            enteredSum - sumToPayOrRefund
        } else {
            0.0
        }

        val parsedSum = Utils.getParsedCurrency(Utils.getFormattedCurrency(sumLease))
        tvDeliveryCheckoutPaymentsSumLease.text = getString(R.string.res_checkout_pay_lease_hint, parsedSum[0], parsedSum[1])
    }

    // Read by the base class when it pays, and built from the same two fields as the listeners
    // use.
    override fun getEnteredSum(): Double {
        return Utils.getJoinedSumFromString(teDeliveryCheckoutPaymentsGettingSumRub.text.toString(), teDeliveryCheckoutPaymentsGettingSumCop.text.toString())
    }

    // Runs the bookkeeping on the IO dispatcher and returns true once that block finishes. An
    // exception inside the block leaves it and is not turned into false.
    override suspend fun doPay(receivedSum: Double, sumLease: Double): Boolean {
        var result = false
        showWaiting(null, getString(R.string.res_state_paying), getString(R.string.res_cancel), "DoPayDialog")

        withContext(Dispatchers.IO) {
            FiscalPrintService.typePay = TypePay.CASH

            val receivedPayment = DeliveryPayment().apply {
                this.value = receivedSum
                this.typePay = 0
                this.prepayed = false
                this.docID = activity.delivery!!.serverID
            }

            if (sumLease > 0.0) {
                val leasePayment = DeliveryPayment().apply {
                    this.value = sumLease
                    this.typePay = 0
                    this.prepayed = false
                    this.docID = activity.delivery!!.serverID
                }
                // The payment records only the cash that is kept. For example, 1000 received with
                // 50 change is stored as 950.
                receivedPayment.value -= leasePayment.value
            }

            FiscalPrintService.receivedPayments.add(receivedPayment)
            interactor.setDeliveryStartedAtIfNeeded(activity.delivery!!)
            // BigDecimal addition, rounded to 2 places HALF_UP, keeps receivedSum in whole
            // kopecks. Later pages read this updated value.
            activity.delivery!!.receivedSum = BigDecimal(activity.delivery!!.receivedSum).plus(receivedPayment.value.toBigDecimal()).setScale(2, RoundingMode.HALF_UP).toDouble()

            result = true
        }

        return result
    }
}
