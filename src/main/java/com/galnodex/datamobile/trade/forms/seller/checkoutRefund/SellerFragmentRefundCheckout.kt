/*
 * Runs the seller refund checkout as a series of child step fragments: info, card or cash payment,
 * payment choice, printing and success. When the view is created it works out how much money must
 * be paid back, from the order's received cash and card payments that are not prepaid, capped at
 * the refund sum. getNextFragment then picks the next step from three inputs: the current step's
 * view type, the document's pay type, and whether the refund's refundedSum has reached that
 * amount. savePayInfo saves the refund payments that FiscalPrintService collected for this refund,
 * then recalculates refundedSum. This class also sets the navigation button labels and enabled
 * state, and places each step in the checkout frame.
 */
package com.galnodex.datamobile.trade.forms.seller.checkoutRefund

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.CheckoutViewType
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.common.BaseDocFragment
import com.galnodex.datamobile.trade.forms.common.CheckoutFragment
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor

class SellerFragmentRefundCheckout : CheckoutFragment<ActivityOrderRefund, OrderRefund>() {
    private val interactor = SellerOrderRefundCheckoutInteractor()
    /**
     * Amount that must be paid back, set once in onViewCreated. Until then it is 0, so
     * isAllSumPaid returns true for any non-negative refundedSum.
     */
    private var sumToPay = 0.00

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateView(inflater, container, R.layout.seller_fragment_checkout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnOrderCheckoutBack).setOnClickListener { previousPressed() }
        requireView().findViewById<Button>(R.id.btnOrderCheckoutNext).setOnClickListener { nextPressed() }

        // Runs after super.onViewCreated. It needs activity.orderRefund and its order to be
        // non-null, otherwise checkNotNull throws IllegalStateException.
        sumToPay = getTotalSumOfRefund()
    }

    override fun getNextFragment(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund>? {
        val doc = checkNotNull(doc)
        val typePay = doc.typePay
        val fragViewType = currentFragment?.viewType
        val showPayments = isShowPayments()

        var nextFragment: BaseCheckoutFragment<ActivityOrderRefund, OrderRefund>? = null

        // With no current fragment, fragViewType is null and the else branch picks the success
        // step.
        when (fragViewType) {
            CheckoutViewType.INFO -> {
                if (showPayments) {
                    // For MIX, PREPAY, POSTPAY and OTHER_FORM, the received payments decide the
                    // step. Any other pay type leaves nextFragment null.
                    when (typePay) {
                        TypePay.CARD -> nextFragment = getPaymentCardFrag()
                        TypePay.CASH -> nextFragment = getPaymentCashFrag()
                        TypePay.MIX, TypePay.PREPAY, TypePay.POSTPAY, TypePay.OTHER_FORM -> nextFragment =
                            isRefundMixed()
                        else -> {}
                    }
                } else {
                    // If nothing remains to pay, the payment steps are skipped and printing comes
                    // next.
                    nextFragment = getPrintingFrag()
                }
            }

            CheckoutViewType.CARD, CheckoutViewType.CASH -> {
                // After a card or cash step on a mixed-type document, an unpaid remainder sends
                // the user back to the choice step. For example, with sumToPay 100 and refundedSum
                // 60 after a card payment, 60 < 100 returns the choice fragment.
                if (showPayments && (typePay == TypePay.MIX || typePay == TypePay.PREPAY || typePay == TypePay.POSTPAY || typePay == TypePay.OTHER_FORM)) {
                    val orderRefund = checkNotNull(activity?.orderRefund)
                    if (orderRefund.refundedSum < sumToPay) return getPaymentChoiceFrag()
                }

                // For a plain CARD or CASH document with money still owed, the same payment step
                // opens again. For example, a CARD document with 40 left after the card step gets
                // another card fragment. Every other case goes to printing.
                nextFragment = if (showPayments && fragViewType == CheckoutViewType.CARD && typePay == TypePay.CARD) {
                    getPaymentCardFrag()
                } else if (showPayments && fragViewType == CheckoutViewType.CASH && typePay == TypePay.CASH) {
                    getPaymentCashFrag()
                } else {
                    getPrintingFrag()
                }
            }

            CheckoutViewType.CHOICE -> {
                // After the choice step, PREPAY and POSTPAY go to printing, while other pay types
                // go straight to success.
                nextFragment = if (typePay == TypePay.PREPAY || typePay == TypePay.POSTPAY) {
                    getPrintingFrag()
                } else {
                    getSuccessFrag()
                }
            }

            else -> {
                // Printing, success and any other view type lead to the success step.
                nextFragment = getSuccessFrag()
            }
        }

        return nextFragment
    }

    override fun isAllSumPaid(): Boolean {
        val orderRefund = checkNotNull(activity?.orderRefund)
        // Uses >= so that paying more than the amount also counts as paid. The Double values are
        // compared directly, with no tolerance.
        return orderRefund.refundedSum >= sumToPay
    }

    fun isShowPayments(): Boolean {
        return !isAllSumPaid()
    }

    // Payment type 0 is cash, 1 is card.
    private fun isRefundMixed(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund>? {
        val orderRefund = checkNotNull(activity?.orderRefund)
        val order = checkNotNull(orderRefund.order)
        // The received payments are read here, and again inside each of totalCardAmount and
        // totalCashAmount, so this method triggers three reads in total.
        val payments = interactor.getReceivedPayments(order)

        var isCard = false
        var isCash = false
        for (payment in payments) {
            if (payment.typePay == 0) isCash = true
            if (payment.typePay == 1) isCard = true
        }

        // The choice step appears only when both types exist with positive totals. For example,
        // cash totalling 30 with no card payments gives the cash step. With no positive total,
        // printing comes next.
        return if (isCard && totalCardAmount > 0 && isCash && totalCashAmount > 0) {
            getPaymentChoiceFrag()
        } else if (isCard && totalCardAmount > 0) {
            getPaymentCardFrag()
        } else if (isCash && totalCashAmount > 0) {
            getPaymentCashFrag()
        } else {
            getPrintingFrag()
        }
    }

    /**
     * Saves only payments whose docID matches this refund's innerID. The first failed insert
     * throws an Exception with a localized message. Rows saved before that stay in the database,
     * and because the removeAll at the end is never reached, every matching payment stays in the
     * shared list.
     */
    fun savePayInfo() {
        for (payment in FiscalPrintService.receivedRefundPayments) {
            if (payment is OrderRefundPayment && payment.docID == activity?.orderRefund?.innerID) {
                if (!interactor.insertOrderRefundPaymentInDB(payment)) {
                    throw Exception(getString(R.string.res_checkout_save_pay_info_error))
                }
                if (!Settings.USE_DEMO_DB) {
                    // Queues the new row for sync using the table's last autoincrement ID. This
                    // works only because the call comes straight after the insert, so that ID
                    // belongs to the row just saved.
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefundPayments,
                        DMEnums.SyncStackOperations.INSERT,
                        "",
                        SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderRefundPayments)
                    )
                }
            }
        }

        // Recalculate sum of payments of order refund.
        interactor.calculateRefundedSum(checkNotNull(activity?.orderRefund))

        // Remove paid payments from list.
        FiscalPrintService.receivedRefundPayments.removeAll { it is OrderRefundPayment && it.docID == activity?.orderRefund?.innerID }
    }

    /**
     * Sums the card payments (typePay 1) whether or not they are prepaid, unlike
     * getTotalSumOfRefund.
     */
    private val totalCardAmount: Double
        get() {
            val orderRefund = checkNotNull(activity?.orderRefund)
            val order = checkNotNull(orderRefund.order)

            var resultAmount = 0.00
            for (payment in interactor.getReceivedPayments(order)) {
                if (payment.typePay == 1) resultAmount += payment.value
            }
            return resultAmount
        }

    /**
     * Sums the cash payments (typePay 0) whether or not they are prepaid.
     */
    private val totalCashAmount: Double
        get() {
            val orderRefund = checkNotNull(activity?.orderRefund)
            val order = checkNotNull(orderRefund.order)

            var resultAmount = 0.00
            for (payment in interactor.getReceivedPayments(order)) {
                if (payment.typePay == 0) resultAmount += payment.value
            }
            return resultAmount
        }

    // Sum of not prepaid cash and card payments, limited by the sum to refund.
    private fun getTotalSumOfRefund(): Double {
        val orderRefund = checkNotNull(activity?.orderRefund)
        val order = checkNotNull(orderRefund.order)

        var resultAmount = 0.00
        for (payment in interactor.getReceivedPayments(order)) {
            if (!payment.isPrepayed && (payment.typePay == 0 || payment.typePay == 1)) {
                resultAmount += payment.value
            }
        }

        // Caps the total at sumToRefund. For example, non-prepaid cash 70 and card 50 make 120,
        // and a sumToRefund of 100 brings the result down to 100.
        if (resultAmount >= checkNotNull(activity?.orderRefund).sumToRefund) {
            resultAmount = checkNotNull(activity?.orderRefund).sumToRefund
        }

        return resultAmount
    }

    override fun checkNavigationButtons() {
        // Back reads Cancel on the info step, and Next reads Finish on the success step. All other
        // steps show Back and Next.
        val backIsCancel = currentFragment?.viewType == CheckoutViewType.INFO
        requireView().findViewById<Button>(R.id.btnOrderCheckoutBack)
            .setText(getString(if (backIsCancel) R.string.res_cancel else R.string.res_back))

        val nextIsFinish = currentFragment?.viewType == CheckoutViewType.SUCCESS
        requireView().findViewById<Button>(R.id.btnOrderCheckoutNext)
            .setText(getString(if (nextIsFinish) R.string.res_finish else R.string.res_next))
    }

    override fun enableNextButton(isEnabled: Boolean) {
        val nextButton = requireView().findViewById<Button>(R.id.btnOrderCheckoutNext)
        nextButton.setEnabled(isEnabled)
    }

    override fun enablePreviousButton(isEnabled: Boolean) {
        val prevButton = requireView().findViewById<Button>(R.id.btnOrderCheckoutBack)
        prevButton.setEnabled(isEnabled)

        // Disables this fragment's own button first, then lets the base class apply its own
        // handling.
        super.enablePreviousButton(isEnabled)
    }

    override fun setNextButtonText(text: String) {
        requireView().findViewById<Button>(R.id.btnOrderCheckoutNext).text = text
    }

    override fun replaceTransaction(
        transaction: FragmentTransaction,
        fragment: BaseDocFragment<ActivityOrderRefund, OrderRefund>?,
        tag: String
    ) {
        // Each step replaces whatever is in the checkout frame, which is looked up in this
        // fragment's view.
        transaction.replace(requireView().findViewById<FrameLayout>(R.id.flOrderCheckout).id, fragment, tag)
    }

    /**
     * Each factory passes a constructor reference to the base class, which creates the matching
     * refund step.
     */
    override fun getInfoFrag(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund> {
        return super.getInfoFrag(::SellerFragmentRefundCheckoutInfo)
    }

    override fun getPaymentChoiceFrag(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund> {
        return super.getPaymentChoiceFrag(::SellerFragmentRefundCheckoutPaymentChoice)
    }

    override fun getPaymentCashFrag(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund> {
        return super.getPaymentCashFrag(::SellerFragmentRefundCheckoutPaymentCash)
    }

    override fun getPaymentCardFrag(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund> {
        return super.getPaymentCardFrag(::SellerFragmentRefundCheckoutPaymentCard)
    }

    override fun getPrintingFrag(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund> {
        return super.getPrintingFrag(::SellerFragmentRefundCheckoutPrinting)
    }

    override fun getSuccessFrag(): BaseCheckoutFragment<ActivityOrderRefund, OrderRefund> {
        return super.getSuccessFrag(::SellerFragmentRefundCheckoutSuccess)
    }
}
