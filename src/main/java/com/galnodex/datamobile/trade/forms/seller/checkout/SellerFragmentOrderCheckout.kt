/*
 * Runs the seller's order checkout wizard by choosing which step fragment to show next from three
 * inputs: the current step's view type, the order's pay type and whether payment is still needed.
 * onViewCreated takes a snapshot of the order's sumToPay, which isAllSumPaid and isShowPayments
 * then compare against order.receivedSum, so navigation should only start after the view exists.
 * savePayInfo moves this order's pending OrderPayment entries from the shared FiscalPrintService
 * list into the database, then recalculates the received sum. The one-line factory overrides
 * supply the concrete seller step fragments to the generic base getters.
 */
package com.galnodex.datamobile.trade.forms.seller.checkout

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
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.common.BaseDocFragment
import com.galnodex.datamobile.trade.forms.common.CheckoutFragment
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderCheckoutInteractor

class SellerFragmentOrderCheckout : CheckoutFragment<ActivitySellerOrder, Order>() {

    private val interactor = SellerOrderCheckoutInteractor()
    /**
     * Holds the snapshot taken in onViewCreated and stays 0.0 until then, so before that any
     * non-negative receivedSum counts as fully paid.
     */
    private var sumToPay = 0.0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses the base class overload that inflates the given checkout layout.
        return onCreateView(inflater, container, R.layout.seller_fragment_checkout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnOrderCheckoutBack).setOnClickListener { previousPressed() }
        requireView().findViewById<Button>(R.id.btnOrderCheckoutNext).setOnClickListener { nextPressed() }

        // Throws if the activity has no order, so the order must be set before this view is
        // created.
        val order = activity.order!!
        sumToPay = order.sumToPay
    }


    override fun getNextFragment(): BaseCheckoutFragment<ActivitySellerOrder, Order>? {
        val doc = getDoc()!!
        val typePay = doc.typePay
        val currentFragmentType = currentFragment?.viewType
        // Evaluated once per call and includes isAllSumPaid, so once receivedSum reaches sumToPay
        // every branch below routes as if payment were off.
        val showPayments: Boolean = isShowPayments()

        when (currentFragmentType) {
            DMEnums.CheckoutViewType.INFO -> {
                if (showPayments) {
                    // For example, CASH goes straight to cash entry, MIX or OTHER_FORM go to the
                    // choice step, and any other pay type yields null.
                    return when (typePay) {
                        DMEnums.TypePay.CASH -> getPaymentCashFrag()
                        DMEnums.TypePay.CARD -> getPaymentCardFrag()
                        DMEnums.TypePay.POSTPAY, DMEnums.TypePay.PREPAY, DMEnums.TypePay.MIX, DMEnums.TypePay.OTHER_FORM -> getPaymentChoiceFrag() // Опции оплаты
                        else -> null
                    }
                } else {
                    return getPrintingFrag()
                }
            }

            // Example: MIX with sumToPay 100 and receivedSum 60 returns to the choice step, while
            // receivedSum 100 makes showPayments false and leads to printing.
            DMEnums.CheckoutViewType.CASH, DMEnums.CheckoutViewType.CARD -> {
                // Если вид оплаты допускает несколько оплат и заказ ещё не оплачен полностью - возвращаемся к выбору
                if (
                    showPayments &&
                        (typePay == DMEnums.TypePay.MIX || typePay == DMEnums.TypePay.PREPAY || typePay == DMEnums.TypePay.POSTPAY || typePay == DMEnums.TypePay.OTHER_FORM)
                    && sumToPay > activity.order!!.receivedSum
                ) {
                    return getPaymentChoiceFrag()
                }
                // With a single-method pay type that is still underpaid, the same entry step
                // repeats, and a view type that doesn't match the pay type falls through to
                // printing.
                return if (showPayments && currentFragmentType == DMEnums.CheckoutViewType.CARD && typePay == DMEnums.TypePay.CARD) {
                    getPaymentCardFrag()
                } else if (showPayments && currentFragmentType == DMEnums.CheckoutViewType.CASH && typePay == DMEnums.TypePay.CASH) {
                    getPaymentCashFrag()
                } else {
                    getPrintingFrag()
                }
            }

            DMEnums.CheckoutViewType.CHOICE -> {
                // From the choice step, only PREPAY and POSTPAY go through printing, and every
                // other pay type goes straight to success.
                return if (typePay == DMEnums.TypePay.PREPAY || typePay == DMEnums.TypePay.POSTPAY) {
                    getPrintingFrag()
                } else {
                    getSuccessFrag()
                }
            }

            else -> {
                // Covers any other view type, including printing, and also a null current
                // fragment.
                return getSuccessFrag()
            }
        }
    }

    override fun isAllSumPaid(): Boolean {
        val order = activity.order!!
        // Uses >= so an overpayment also counts as fully paid.
        return order.receivedSum >= sumToPay
    }

    fun isShowPayments(): Boolean {
        // Checks run in order: the global switch, then the configured pay status, then whether the
        // order is fully paid.
        if (!Settings.SELLER_NEED_PAYMENT) {
            return false
        }

        // Если используем настройку видимости окна оплаты на основании статуса заказа
        if (Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID != 0) {
            val order = activity.order!!
            val payStatus = order.payStatus!!

            val isHideWithStatus = payStatus.serverID == Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID
            if (isHideWithStatus) {
                return false
            }
        }

        val isAllSumOrderPaid = isAllSumPaid()
        if (isAllSumOrderPaid) return false

        return true
    }

    override fun checkNavigationButtons() {
        val infoFragment = currentFragment?.viewType ==  DMEnums.CheckoutViewType.INFO
        // The back button reads Cancel only on the INFO step.
        requireView().findViewById<Button>(R.id.btnOrderCheckoutBack).text = getString(if (infoFragment) R.string.res_cancel else R.string.res_back)

        val printingFragment = currentFragment?.viewType == DMEnums.CheckoutViewType.SUCCESS
        // The next button reads Finish only on the SUCCESS step.
        requireView().findViewById<Button>(R.id.btnOrderCheckoutNext).text = getString(if (printingFragment) R.string.res_finish else R.string.res_next)
    }

    fun savePayInfo() {
        for (payment in FiscalPrintService.getReceivedPayments()) {
            // Only payments whose docID matches this order's innerID are handled, and payments for
            // other documents stay in the shared list.
            if (payment is OrderPayment && payment.docID == activity.order?.innerID) {
                // Сохраняем оплату в БД
                if (!interactor.insertOrderPaymentInDB(payment)) {
                    // Stops at the first failed insert, which leaves the earlier inserts in the
                    // database and every one of this order's payments still pending, because the
                    // removal below is never reached.
                    throw Exception(getString(R.string.res_checkout_save_pay_info_error))
                }
                if (!Settings.USE_DEMO_DB) {
                    // The sync entry takes the last autoincrement id of the payments table, so it
                    // must directly follow the insert it refers to.
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderPayments,
                        DMEnums.SyncStackOperations.INSERT,
                        "",
                        SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderPayments)
                    )
                }
            }
        }

        // Runs after the inserts so that isAllSumPaid sees the newly saved payments.
        interactor.calculateOrderReceivedSum(activity.order!!)
        // Removes the processed payments so that a later call does not insert them a second time.
        FiscalPrintService.getReceivedPayments().removeAll { it is OrderPayment && it.docID == activity.order?.innerID}
    }

    override fun enableNextButton(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnOrderCheckoutNext).isEnabled = isEnabled
    }

    override fun enablePreviousButton(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnOrderCheckoutBack).isEnabled = isEnabled
        // The base class is notified after the local button state has been set.
        super.enablePreviousButton(isEnabled)
    }

    override fun setNextButtonText(text: String?) {
        requireView().findViewById<Button>(R.id.btnOrderCheckoutNext).text = text
    }

    override fun replaceTransaction(transaction: FragmentTransaction, fragment: BaseDocFragment<ActivitySellerOrder, Order>?, tag: String) {
        // Step fragments are swapped inside the flOrderCheckout container.
        transaction.replace(requireView().findViewById<FrameLayout>(R.id.flOrderCheckout).id, fragment, tag)
    }

    /**
     * Each factory passes its concrete seller fragment constructor to the base class's generic
     * getter.
     */
    override fun getInfoFrag() = super.getInfoFrag { SellerFragmentOrderCheckoutInfo() }
    override fun getPaymentChoiceFrag() = super.getPaymentChoiceFrag { SellerFragmentOrderCheckoutPaymentChoice() }
    override fun getPaymentCashFrag() = super.getPaymentCashFrag { SellerFragmentOrderCheckoutPaymentCash() }
    override fun getPaymentCardFrag() = super.getPaymentCardFrag { SellerFragmentOrderCheckoutPaymentCard() }
    override fun getPrintingFrag() = super.getPrintingFrag { SellerFragmentOrderCheckoutPrinting() }
    override fun getSuccessFrag() = super.getSuccessFrag { SellerFragmentOrderCheckoutSuccess() }

}
