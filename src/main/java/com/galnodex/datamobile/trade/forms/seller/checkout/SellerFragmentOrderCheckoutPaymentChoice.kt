/*
 * Shows the payment-method step of a seller order checkout: it displays the sum due and the sum
 * already received, and it passes card and cash taps to the checkout page listener. Next starts
 * disabled and is enabled at once when the order is postpaid or already fully paid. For a postpaid
 * order still short of the sum, nextPressed stops the normal advance and offers to record the gap
 * as a credit payment. Accepting writes an OrderPayment row and, outside demo database mode, a
 * sync entry, then moves to the next page.
 */
package com.galnodex.datamobile.trade.forms.seller.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentChoiceFragment
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderCheckoutInteractor

class SellerFragmentOrderCheckoutPaymentChoice :
    BaseCheckoutPaymentChoiceFragment<ActivitySellerOrder, Order>() {
    /**
     * Used only by takeCredit, for the payment row and its sync entry.
     */
    private val interactor = SellerOrderCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return onCreateView(inflater, container, R.layout.seller_fragment_checkout_page_payment_choice)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Disabled first so that a prepaid order with too little received cannot go on from this
        // page.
        getOnCheckoutPageListener().enableNextButton(false)

        setSumToPayOrRefund(activity.order!!.sumToPay)
        // Example: due 500, received 300, prepaid gives Next disabled; the same sums on a postpaid
        // order give it enabled, and the gap is handled in nextPressed.
        if (activity.order!!.typePay == DMEnums.TypePay.POSTPAY
            || activity.order!!.receivedSum >= getSumToPayOrRefund()) {
            getOnCheckoutPageListener().enableNextButton(true)
        }
        this.setTotalSum()
        this.setTotalReceivedSum()

        view!!.findViewById<ImageButton>(R.id.ivOrderCheckoutPaymentsChoiceCard)
            .setOnClickListener { getOnCheckoutPageListener().onCardSelected() }

        view!!.findViewById<ImageButton>(R.id.ivOrderCheckoutPaymentsChoiceCash)
            .setOnClickListener { getOnCheckoutPageListener().onCashSelected() }
    }

    private fun setTotalSum() {
        // The two parts of the parsed array fill the two placeholders of the sum-to-pay format
        // string.
        val sumToPay = Utils.getParsedCurrency(getSumToPayOrRefund())
        view!!.findViewById<TextView>(R.id.tvOrderCheckoutPaymentsCardSumToPay).text =
            getString(
                R.string.res_checkout_sum_to_pay_value, sumToPay[0],
                sumToPay[1]
            )
    }

    private fun setTotalReceivedSum() {
        // Uses the same format string as the sum due, so both amounts read alike.
        val receivedSum = Utils.getParsedCurrency(activity.order!!.receivedSum)
        view!!.findViewById<TextView>(R.id.tvOrderCheckoutPaymentsReceivedSum).text =
            getString(
                R.string.res_checkout_sum_to_pay_value, receivedSum[0],
                receivedSum[1]
            )
    }

    /**
     * Failures while building or showing the dialog are only printed, and the page stays as it
     * was.
     */
    private fun showDialogTakeCredit(creditSum: Array<String>) {
        try {
            val message = String.format(
                getString(R.string.res_dialog_take_credit), creditSum[0], creditSum[1]
            )
            val dialog = DMYesNoDialog
                .newInstance(null, message)
            dialog.isCancelable = true
            // Yes records the credit and then advances. No leaves the user on this page with Next
            // not taken.
            dialog.setPositiveButtonClick { _, _ ->
                takeCredit()
                getOnCheckoutPageListener()?.setNextPage()
            }
            dialog.setNegativeButtonClick { _, _ ->
            }
            dialog.show(childFragmentManager, "DialogTakeCredit")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun takeCredit() {
        val pay = OrderPayment()
        // The credit covers only the unpaid remainder, e.g. 500 due minus 300 received gives 200.
        pay.value = activity.order!!.sumToPay - activity.order!!.receivedSum
        // payment type code for the unpaid remainder taken on credit
        pay.typePay = 4
        // Links the payment to the order through the order's inner ID.
        pay.docID = activity.order!!.innerID
        // Written at once, as a card payment is, so that the sync entry below refers to this row.
        interactor.insertOrderPaymentInDB(pay)

        // Demo database mode records no sync entry. Otherwise the entry refers to the latest
        // autoincrement ID in the payments table, this payment's.
        if (!Settings.USE_DEMO_DB) {
            interactor.insertSyncStack(
                SQLiteDB.TABLE_OrderPayments, DMEnums.SyncStackOperations.INSERT, "",
                SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderPayments)
            )
        }
    }

    /**
     * Returns true only when the credit dialog was shown. The page then moves on from the dialog's
     * Yes button, not from here.
     */
    override fun nextPressed(): Boolean {
        if (activity.order!!.typePay == DMEnums.TypePay.POSTPAY
            && getSumToPayOrRefund() > activity.order!!.receivedSum) {
            showDialogTakeCredit(
                Utils.getParsedCurrency(getSumToPayOrRefund()-activity.order!!.receivedSum))
            return true
        }
        return false
    }
}
