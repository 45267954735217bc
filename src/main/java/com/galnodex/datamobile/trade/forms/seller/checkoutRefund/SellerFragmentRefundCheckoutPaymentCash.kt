/*
 * Runs the cash step of a seller refund checkout. setUI totals the refunds already recorded,
 * separately for typePay 0 and 1. It then totals the order's non-prepayed typePay 0 and 1 payments
 * and derives sumToPayOrRefund, the cash to hand back, which goes into the rub and cop fields.
 * Only a MIX orderRefund keeps those fields editable, and each edit revalidates the next button.
 * doPay adds a typePay 0 OrderRefundPayment to FiscalPrintService.receivedRefundPayments and
 * raises orderRefund.refundedSum.
 */
package com.galnodex.datamobile.trade.forms.seller.checkoutRefund

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.extensions.addAfterTextChangedListener
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCashFragment
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor

import kotlinx.android.synthetic.main.seller_fragment_checkout_page_payment_cash.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SellerFragmentRefundCheckoutPaymentCash :
    BaseCheckoutPaymentCashFragment<ActivityOrderRefund, OrderRefund>() {

    /**
     * The two refund totals are reset and refilled by setTotalRecievedRefundPayments. The two paid
     * totals are reset and refilled by setTotalSums.
     */
    private var totalReceivedRefundPaymentByCash = 0.0
    private var totalReceivedRefundPaymentByCard = 0.0
    private var totalPaidByCash = 0.0
    private var totalPaidByCard = 0.0
    private val interactor = SellerOrderRefundCheckoutInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return super.onCreateView(inflater, container, R.layout.seller_fragment_checkout_page_payment_cash)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Enabled from the start, so when the pay type is not MIX the computed sum can be paid
        // without any edit.
        onCheckoutPageListener.enableNextButton(true)
        view.findViewById<Button>(R.id.btbOrderCheckoutPaymentsWithoutLease).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvOrderCheckoutPaymentsSumLease).visibility = View.GONE
        setUI()
        if (activity.orderRefund?.typePay == DMEnums.TypePay.MIX) {
            // The listeners are attached after setUI has written the computed sum, so that initial
            // setText does not trigger checkStatePayment.
            teOrderCheckoutPaymentsGettingSumRub.addAfterTextChangedListener {
                // TextUtils.isDigitsOnly is true for empty text, so clearing a field still reaches
                // checkStatePayment, which returns early when both parts are empty.
                if (TextUtils.isDigitsOnly(it)) {
                    checkStatePayment(it, teOrderCheckoutPaymentsGettingSumCop.text.toString())
                }
            }
            teOrderCheckoutPaymentsGettingSumCop.addAfterTextChangedListener {
                if (TextUtils.isDigitsOnly(it)) {
                    checkStatePayment(teOrderCheckoutPaymentsGettingSumRub.text.toString(), it)
                }
            }
        } else {
            // A null keyListener blocks keyboard input, which fixes the amount at
            // sumToPayOrRefund.
            teOrderCheckoutPaymentsGettingSumRub.keyListener = null
            teOrderCheckoutPaymentsGettingSumCop.keyListener = null

            teOrderCheckoutPaymentsGettingSumRub.setSelectAllOnFocus(false)
            teOrderCheckoutPaymentsGettingSumCop.setSelectAllOnFocus(false)
        }
    }

    //#region UI methods
    private fun setUI() {
        sumLease = 0.0
        setTotalRecievedRefundPayments()
        setTotalReceivedSum()
        setTotalSums()
        setTotalPaidSum()
        setTotalGettingSum()
    }

    private fun setTotalRecievedRefundPayments() {
        totalReceivedRefundPaymentByCash = 0.0
        totalReceivedRefundPaymentByCard = 0.0
        for (payment in interactor.getOrderRefundPaymentsFromDbAndCache(activity.orderRefund!!)) {
            // Payments with any other typePay count in neither total.
            if (payment.typePay == 0) totalReceivedRefundPaymentByCash += payment.value
            if (payment.typePay == 1) totalReceivedRefundPaymentByCard += payment.value
        }
    }

    private fun setTotalSums() {
        sumToPayOrRefund = 0.0
        totalPaidByCard = 0.0
        totalPaidByCash = 0.0
        // Without a linked order, sumToPayOrRefund stays 0.
        if (activity.orderRefund!!.order != null) {
            for (payment in interactor.getReceivedPayments(activity.orderRefund!!.order!!)) {
                if (!payment.isPrepayed && payment.typePay == 0) totalPaidByCash += payment.value
                if (!payment.isPrepayed && payment.typePay == 1) totalPaidByCard += payment.value
            }
            // Refunds in cash the remaining refund (sumToRefund less card and cash already
            // refunded) when the cash still refundable covers it, otherwise cash paid less the cash
            // already refunded. E.g. refund 1000, cash paid 800, nothing refunded yet gives 800; with
            // 1200 paid in cash it gives 1000.
            if (totalPaidByCash - totalReceivedRefundPaymentByCash >= activity.orderRefund!!.sumToRefund - totalReceivedRefundPaymentByCard - totalReceivedRefundPaymentByCash)
                sumToPayOrRefund = activity.orderRefund!!.sumToRefund - totalReceivedRefundPaymentByCard - totalReceivedRefundPaymentByCash
            else sumToPayOrRefund = totalPaidByCash - totalReceivedRefundPaymentByCash
        }
    }

    private fun setTotalPaidSum() {
        // Puts the first two parts returned by Utils.getParsedCurrency into the shared sum string
        // resource.
        val value = Utils.getParsedCurrency(sumToPayOrRefund)
        tvOrderCheckoutPaymentsSumToPay.text = getString(
            R.string.res_checkout_sum_to_pay_value,
            value[0],
            value[1]
        )
    }

    private fun setTotalReceivedSum() {
        val value = Utils.getParsedCurrency(totalReceivedRefundPaymentByCash)
        tvOrderCheckoutPaymentsReceivedSum.text = getString(
            R.string.res_checkout_sum_to_pay_value,
            value[0],
            value[1]
        )
    }

    private fun setTotalGettingSum() {
        val value = Utils.getParsedCurrency(sumToPayOrRefund)
        // The first part goes into the rub field and the second into the cop field, which is the
        // pair that getEnteredSum and checkStatePayment join back together.
        teOrderCheckoutPaymentsGettingSumRub.setText(value[0])
        teOrderCheckoutPaymentsGettingSumCop.setText(value[1])
    }

    /**
     * Reads the fields' current text. Outside MIX this is always the value written by
     * setTotalGettingSum.
     */
    override fun getEnteredSum(): Double {
        return Utils.getJoinedSumFromString(
            teOrderCheckoutPaymentsGettingSumRub.text.toString(),
            teOrderCheckoutPaymentsGettingSumCop.text.toString()
        )
    }

    /**
     * If both parts are empty, the button keeps its previous state. Otherwise the button is
     * enabled only when the joined value is above 0 and not above sumToPayOrRefund. For example,
     * with 800 due, 900 disables it and 800 enables it.
     */
    private fun checkStatePayment(currentRub: String, currentCop: String) {
        if (Utils.nullOrEmpty(currentRub) && Utils.nullOrEmpty(currentCop))
            return
        val currentValue = Utils.getJoinedSumFromString(currentRub, currentCop)
        onCheckoutPageListener.enableNextButton(currentValue > 0 && currentValue <= sumToPayOrRefund)
    }
    //#endregion

    override suspend fun doPay(receivedSum: Double, sumLease: Double): Boolean {
        // The waiting dialog is shown on the calling context before the work moves to
        // Dispatchers.IO.
        showWaiting(
            null,
            getString(R.string.res_state_paying),
            getString(R.string.res_cancel),
            "DoPayDialog"
        )
        return withContext(Dispatchers.IO) {
            try {
                val payment = OrderRefundPayment()
                payment.value = receivedSum
                payment.typePay = 0
                payment.docID = activity.orderRefund!!.innerID

                if (sumLease > 0) {//Вычитаем сумму лизинга из полученной суммы
                    val paymentLease = OrderRefundPayment()
                    paymentLease.value = sumLease
                    paymentLease.typePay = 0
                    paymentLease.docID = activity.orderRefund!!.innerID
                    // Only the reduced value is recorded. For example, 1000 received with a lease
                    // of 200 stores a payment of 800.
                    payment.value -= paymentLease.value
                }

                // The refundedSum increase uses the value that was just added to the list, so the
                // two stay equal for this payment.
                FiscalPrintService.receivedRefundPayments.add(payment)
                activity.orderRefund!!.refundedSum += payment.value
                true
            } catch (ex: Exception) {
                ex.printStackTrace()
                Utils.showError(getString(R.string.res_error), ex.message)
                false
            }
        }
    }
}
