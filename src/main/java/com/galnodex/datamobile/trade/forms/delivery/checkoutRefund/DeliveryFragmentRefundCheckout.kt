/*
 * Runs the step-by-step checkout for a delivery refund as a host fragment that swaps child steps
 * (info, payment choice, cash, card, printing, success) into one frame and picks the step that
 * follows the current one. The choice depends on the current step's view type, the refund's pay
 * type and whether the refunded total already covers the sum to refund. getTotalRefundedSum
 * rebuilds that total from the refund payments the interactor returns. savePayInfo moves this
 * document's refund payments from FiscalPrintService into the database, recalculates the refund
 * sum and then drops those payments from the shared list.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkoutRefund

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums.CheckoutViewType
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SyncStackOperations
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.common.BaseDocFragment
import com.galnodex.datamobile.trade.forms.common.CheckoutFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryRefundCheckoutInteractor

class DeliveryFragmentRefundCheckout : CheckoutFragment<ActivityRefund, DeliveryRefund>() {
    private val interactor = DeliveryRefundCheckoutInteractor()
    /**
     * Last computed refunded total, never above sumToRefund; it is refreshed when the view is
     * created and on every isAllSumPaid call.
     */
    private var sumRefunded = 0.0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutBack)
            .setOnClickListener { previousPressed() }
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext)
            .setOnClickListener { nextPressed() }
        // Computed once the view exists, so the activity's deliveryRefund is read only after the
        // host is attached.
        sumRefunded = getTotalRefundedSum()
    }

    /**
     * Example: sumToRefund 100, refunded 40, current step INFO, pay type CASH, so payments are
     * still shown and the cash step follows; with 100 refunded the printing step follows instead.
     * Every view type other than INFO, CASH and CARD leads to the success step.
     */
    override fun getNextFragment(): BaseCheckoutFragment<ActivityRefund, DeliveryRefund>? {
        val typePay = doc!!.typePay
        val viewType = currentFragment?.viewType
        // Evaluated once per call; it queries payments and updates sumRefunded as a side effect.
        val showPayments = isShowPayments()
        return when (viewType) {
            CheckoutViewType.INFO -> {
                if (showPayments && activity.deliveryRefund!!.sumToRefund > 0.0) {
                    when (typePay) {
                        TypePay.CASH -> getPaymentCashFrag()
                        TypePay.CARD -> getPaymentCardFrag()
                        // A pay type outside the listed ones yields null as the next step.
                        TypePay.MIX, TypePay.PREPAY, TypePay.POSTPAY, TypePay.OTHER_FORM -> isRefundMixed()
                        else -> null
                    }
                } else {
                    getPrintingFrag()
                }
            }

            // While the sum is not covered, a card-only or cash-only refund returns the same
            // payment step again, and mixed-style pay types are re-routed through isRefundMixed.
            CheckoutViewType.CASH, CheckoutViewType.CARD -> {
                if (showPayments && (typePay == TypePay.MIX || typePay == TypePay.PREPAY || typePay == TypePay.POSTPAY || typePay == TypePay.OTHER_FORM))
                    isRefundMixed()
                else if (showPayments && viewType == CheckoutViewType.CARD && typePay == TypePay.CARD)
                    getPaymentCardFrag()
                else if (showPayments && viewType == CheckoutViewType.CASH && typePay == TypePay.CASH)
                    getPaymentCashFrag()
                else
                    getPrintingFrag()
            }

            else -> getSuccessFrag()
        }
    }

    /**
     * Example: sumToRefund 50, cash 30 plus card 30 gives 60, which is capped to 50, so this
     * returns true.
     */
    override fun isAllSumPaid(): Boolean {
        sumRefunded = getTotalRefundedSum()
        return activity.deliveryRefund!!.sumToRefund <= sumRefunded
    }

    private fun isShowPayments(): Boolean = !isAllSumPaid()


    // Возврат типами оплат.
    private fun isRefundMixed(): BaseCheckoutFragment<ActivityRefund, DeliveryRefund> {
        activity.deliveryRefund!!.delivery?.let { delivery ->
            val payments = interactor.getDeliveryReceivedPayments(delivery)
            var sumCard = 0.0
            var sumCash = 0.0
            // 0 — наличные, 1 — карта
            payments.forEach {
                if (!it.isPrepayed) {
                    if (it.typePay == 0) {
                        sumCash += it.value
                    } else if (it.typePay == 1) {
                        sumCard += it.value
                    }
                }
            }
            if (sumCard > 0 && sumCash > 0) {
                return getPaymentChoiceFrag()
            } else if (sumCard > 0) {
                return getPaymentCardFrag()
            } else if (sumCash > 0) {
                return getPaymentCashFrag()
            } else {
                return getFragmentFromRefundTypePay() ?: getPrintingFrag()
            }
        }

        return getFragmentFromRefundTypePay() ?: getPrintingFrag()
    }

    /**
     * Maps the refund's pay type to a payment step; mixed-style types go to the choice step and
     * unlisted types give null.
     */
    private fun getFragmentFromRefundTypePay(): BaseCheckoutFragment<ActivityRefund, DeliveryRefund>? {
        return when (activity.deliveryRefund!!.typePay) {
            TypePay.CASH -> getPaymentCashFrag()
            TypePay.CARD -> getPaymentCardFrag()
            TypePay.MIX, TypePay.PREPAY, TypePay.POSTPAY, TypePay.OTHER_FORM -> getPaymentChoiceFrag()
            else -> null
        }
    }

    /**
     * Only non-prepaid cash (0) and card (1) payments count. The cap keeps an overpayment from
     * reporting more than sumToRefund, so isAllSumPaid stays a simple comparison.
     */
    private fun getTotalRefundedSum(): Double {
        val receivedPayments =
            interactor.getDeliveryRefundPaymentsFromDbAndCache(activity.deliveryRefund!!)
        var sumTotalRefunded = 0.0
        receivedPayments.forEach {
            if (!it.isPrepayed && (it.typePay == 0 || it.typePay == 1))
                sumTotalRefunded += it.value
        }
        if (sumTotalRefunded > activity.deliveryRefund!!.sumToRefund) {
            return activity.deliveryRefund!!.sumToRefund
        }
        return sumTotalRefunded
    }


    /**
     * The back button reads cancel only on the info step, and the next button reads finish only on
     * the success step.
     */
    override fun checkNavigationButtons() {
        val isInfoViewType = currentFragment?.viewType == CheckoutViewType.INFO
        val btnBack = requireView().findViewById<Button>(R.id.btnDeliveryCheckoutBack)
        btnBack.text = getString(
            if (isInfoViewType) R.string.res_cancel
            else R.string.res_back
        )

        val isSuccessViewType = (currentFragment?.viewType == CheckoutViewType.SUCCESS)
        val btnNext = requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext)
        btnNext.text = getString(
            if (isSuccessViewType) R.string.res_finish
            else R.string.res_next
        )
    }

    /**
     * Only DeliveryRefundPayment entries whose docID matches this refund's innerID are stored.
     * Payments for other documents stay in the shared list.
     */
    fun savePayInfo() {
        FiscalPrintService.receivedRefundPayments.forEach {
            if (it is DeliveryRefundPayment) {
                val deliveryRefund = activity.deliveryRefund
                val isRelatedToDoc =
                    deliveryRefund != null && it.docID == deliveryRefund.innerID
                if (isRelatedToDoc) {
                    interactor.insertInDBDeliveryRefundPayment(it)
                    if (!Settings.USE_DEMO_DB) {
                        // The sync entry takes the table's last autoincrement id, so it must
                        // follow the insert directly to point at the row just written.
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_DeliveryRefundPayments,
                            SyncStackOperations.INSERT,
                            "",
                            SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryRefundPayments)
                        )
                    }
                }
            }
        }
        // Recalculated after the inserts so the refund sum includes the payments just stored.
        interactor.calculateRefundSum(activity.deliveryRefund!!)
        // Removal uses the same document filter as the loop, so the same payments are not stored
        // again on a later call.
        FiscalPrintService.receivedRefundPayments.removeAll { it is DeliveryRefundPayment && it.docID == activity.deliveryRefund?.innerID }
    }

    override fun enableNextButton(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext).isEnabled = isEnabled
    }

    override fun enablePreviousButton(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutBack).isEnabled = isEnabled
        // The button is toggled locally first, and then the base class gets the same flag.
        super.enablePreviousButton(isEnabled)
    }

    override fun setNextButtonText(text: String) {
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext).text = text
    }

    /**
     * Every checkout step replaces the content of the single flDeliveryCheckout frame.
     */
    override fun replaceTransaction(
        transaction: FragmentTransaction,
        fragment: BaseDocFragment<ActivityRefund, DeliveryRefund>?,
        tag: String,
    ) {
        transaction.replace(
            requireView().findViewById<FrameLayout>(R.id.flDeliveryCheckout).id,
            fragment, tag
        )
    }

    /**
     * Each getter hands the base class a constructor for the refund-specific step, which it uses
     * to build that step's fragment.
     */
    override fun getInfoFrag() = super.getInfoFrag { DeliveryFragmentRefundCheckoutInfo() }
    override fun getPaymentChoiceFrag() =
        super.getPaymentChoiceFrag { DeliveryFragmentRefundCheckoutPaymentChoice() }

    override fun getPaymentCashFrag() =
        super.getPaymentCashFrag { DeliveryFragmentRefundCheckoutPaymentCash() }

    override fun getPaymentCardFrag() =
        super.getPaymentCardFrag { DeliveryFragmentRefundCheckoutPaymentCard() }

    override fun getPrintingFrag() =
        super.getPrintingFrag { DeliveryFragmentRefundCheckoutPrinting() }

    override fun getSuccessFrag() =
        super.getSuccessFrag { DeliveryFragmentRefundCheckoutSuccess() }

}
