/*
 * Shows the cash payment page of a refund checkout and records the cash paid out. On view
 * creation, setUI totals earlier non-prepaid cash and card refund payments, works out the sum to
 * refund and the remainder still owed, and writes that remainder into the rouble and kopeck
 * fields. checkStatePayment then enables the next button by comparing the fields with the
 * remainder, using rules that depend on the refund's payment type. doPay works on Dispatchers.IO
 * and adds one cash payment to FiscalPrintService.receivedRefundPayments while raising the
 * refund's refundedSum.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkoutRefund

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCashFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryRefundCheckoutInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeliveryFragmentRefundCheckoutPaymentCash : BaseCheckoutPaymentCashFragment<ActivityRefund, DeliveryRefund>() {

    /** Суммы непредоплаченных оплат по возвратам (всего и по текущему возврату), наличными и картой */
    private var totalReceivedRefundPaymentByCash: Double = 0.0
    private var totalReceivedCurrentRefundPaymentByCash: Double = 0.0
    private var totalReceivedRefundPaymentByCard: Double = 0.0
    private var totalReceivedCurrentRefundPaymentByCard: Double = 0.0
    /** Остаток к получению по возврату */
    private var remainingSumToRefund = 0.0

    /**
     * Supplies the lists of payments already received for the refund and for its delivery.
     */
    private val interactor = DeliveryRefundCheckoutInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_payment_cash)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The payment layout is reused with a refund hint; the rouble and kopeck fields get
        // TYPE_NULL input and no select-all, since they hold the computed remainder rather than a
        // typed sum.
        view.findViewById<TextView>(R.id.tvOrderCheckoutPaymentsSumToPayHint).text = getString(R.string.res_checkout_sum_to_refund_hint)
        view.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).inputType = InputType.TYPE_NULL
        view.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).setSelectAllOnFocus(false)
        view.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).inputType = InputType.TYPE_NULL
        view.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).setSelectAllOnFocus(false)

        // The lease button and lease sum are hidden, and setUI passes a lease of 0.0 to the base
        // class.
        view.findViewById<Button>(R.id.btbDeliveryCheckoutPaymentsWithoutLease).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsSumLease).visibility = View.GONE

        setUI()

        // Runs after setUI, so it checks the remainder that was just written into the fields.
        checkStatePayment(
            view.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).text.toString(),
            view.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).text.toString())
    }

    /**
     * Order matters: the received totals must be filled before setTotalReceivedSum and
     * setTotalSums read them, and setTotalSums must set sumToPayOrRefund and remainingSumToRefund
     * before the last two calls display them.
     */
    private fun setUI(){
        setSumLease(0.0)
        setTotalReceivedRefundPayments()
        setTotalReceivedSum()
        setTotalSums()
        setTotalPaidSum()
        setTotalGettingSum()
    }

    /**
     * Resets all four totals so a repeated call does not count payments twice, then sorts each
     * refund payment: typePay 0 counts as cash and 1 as card, while prepaid payments and other
     * types are skipped. A payment whose docID matches this refund's innerID is also added to the
     * matching current total.
     */
    private fun setTotalReceivedRefundPayments(){
        totalReceivedRefundPaymentByCard = 0.0
        totalReceivedRefundPaymentByCash = 0.0
        totalReceivedCurrentRefundPaymentByCard = 0.0
        totalReceivedCurrentRefundPaymentByCash = 0.0

        // typePay: 0 - наличные, 1 - карта
        interactor.getDeliveryRefundReceivedPayments(activityOwner.deliveryRefund!!).forEach { obj ->
            if (obj.isPrepayed || obj.typePay != 0) {
            }else{
                totalReceivedRefundPaymentByCash += obj.value
                if (obj.docID == activityOwner.deliveryRefund!!.innerID){
                    totalReceivedCurrentRefundPaymentByCash += obj.value
                }
            }
            if (obj.isPrepayed || obj.typePay != 1) {
            }else{
                totalReceivedRefundPaymentByCard += obj.value
                if (obj.docID == activityOwner.deliveryRefund!!.innerID){
                    totalReceivedCurrentRefundPaymentByCard += obj.value
                }
            }
        }
    }

    /**
     * Example with a delivery: sumToRefund 1000, current cash 200, current card 100, all refund
     * cash 300, delivery cash 5000. Since 4700 >= 700, sumToPayOrRefund is 900 and the remaining
     * sum is 700. With delivery cash 800 instead, 500 < 700, so sumToPayOrRefund is 700 and the
     * remaining sum is 500.
     */
    private fun setTotalSums(){
        // Only non-prepaid cash payments received for the delivery are summed into this; card and
        // prepaid payments are skipped.
        var totalReceivedSumToRefundPayments = 0.0

        this.sumToPayOrRefund = 0.0
        activityOwner.deliveryRefund?.delivery?.let { delivery ->
            interactor.getDeliveryReceivedPayments(delivery).forEach { payment ->
                if (payment.isPrepayed || payment.typePay != 0) {
                }else{
                    totalReceivedSumToRefundPayments += payment.value
                }
            }

            /** Если остаток поступивших средств от реализации позволяет полностью вернуть сумму по возврату то
             * подставляем остаток к возврату как сумму по возврату,
             * иначе отнимаем поступившие средства по возврату от поступивших возвратов */
            if (totalReceivedSumToRefundPayments - totalReceivedRefundPaymentByCash >=
                activityOwner.deliveryRefund!!.sumToRefund - totalReceivedCurrentRefundPaymentByCash - totalReceivedCurrentRefundPaymentByCard
            ){
                this.sumToPayOrRefund = activityOwner.deliveryRefund!!.sumToRefund - totalReceivedCurrentRefundPaymentByCard
                this.remainingSumToRefund = sumToPayOrRefund - totalReceivedCurrentRefundPaymentByCash
            }else{
                // Here the remainder works out to the delivery cash minus all refund cash, e.g.
                // delivery cash 800 and refund cash 300 leave 500.
                this.sumToPayOrRefund = totalReceivedSumToRefundPayments - totalReceivedRefundPaymentByCash + totalReceivedCurrentRefundPaymentByCash
                this.remainingSumToRefund = sumToPayOrRefund - totalReceivedCurrentRefundPaymentByCash
            }
        } ?:run {
            // Without a delivery, all earlier cash and card refund payments are subtracted, e.g.
            // sumToRefund 1000, cash 300 and card 100 give 600 both to pay and as the remainder.
            this.sumToPayOrRefund = activityOwner.deliveryRefund!!.sumToRefund - totalReceivedRefundPaymentByCash - totalReceivedRefundPaymentByCard
            this.remainingSumToRefund = this.sumToPayOrRefund
        }
    }

    /**
     * Displays the cash refunded so far across all refunds, not only this one.
     */
    private fun setTotalReceivedSum(){
        val parsedValue = Utils.getParsedCurrency(totalReceivedRefundPaymentByCash)
        view!!.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsReceivedSum).text =
            getString(R.string.res_checkout_sum_to_pay_value, parsedValue[0], parsedValue[1])
    }

    private fun setTotalPaidSum(){
        val parsedValue = Utils.getParsedCurrency(sumToPayOrRefund)
        view!!.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsSumToPay).text =
            getString(R.string.res_checkout_sum_to_pay_value, parsedValue[0], parsedValue[1])
    }

    /**
     * The first part of the parsed sum goes into the rouble field and the second into the kopeck
     * field; checkStatePayment and getEnteredSum read the sum back from them.
     */
    private fun setTotalGettingSum(){
        val parsedValue = Utils.getParsedCurrency(remainingSumToRefund)
        view!!.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).setText(parsedValue[0])
        view!!.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).setText(parsedValue[1])
    }

    /**
     * Leaves the button unchanged when both fields are empty. For MIX, PREPAY, POSTPAY and
     * OTHER_FORM the sum must be above zero and at most the remainder; for every other type it
     * must be above zero and at least the remainder. E.g. with a remainder of 700, an entry of 500
     * enables next only for the first group.
     */
    private fun checkStatePayment(currentRub: String?, currentCop: String?) {
        if (Utils.nullOrEmpty(currentRub) && Utils.nullOrEmpty(currentCop)){ return }

        val enteredSum = Utils.getJoinedSumFromString(currentRub, currentCop)

        when (activityOwner.deliveryRefund!!.typePay){
            DMEnums.TypePay.MIX, DMEnums.TypePay.PREPAY, DMEnums.TypePay.POSTPAY, DMEnums.TypePay.OTHER_FORM -> {
                onCheckoutPageListener.enableNextButton((enteredSum > 0.0 && enteredSum <= remainingSumToRefund))
            } else -> {
            onCheckoutPageListener.enableNextButton((enteredSum > 0.0 && enteredSum >= remainingSumToRefund))
            }
        }
    }

    /**
     * Joins the rouble and kopeck texts into one amount with Utils.getJoinedSumFromString.
     */
    override fun getEnteredSum(): Double {
        return Utils.getJoinedSumFromString(
            view!!.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).text.toString(),
            view!!.findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).text.toString()
        )
    }

    /**
     * Shows the waiting dialog before switching to Dispatchers.IO. Returns true once the payment
     * is stored; if any exception is thrown, it prints the exception, shows an error and returns
     * false.
     */
    override suspend fun doPay(receivedSum: Double, sumLease: Double): Boolean{
        showWaiting(null, getString(R.string.res_state_paying), getString(R.string.res_cancel), "DoPayDialog")

        return withContext(Dispatchers.IO){
            try {
                val payment = DeliveryRefundPayment()

                payment.value = receivedSum
                // The payment is recorded as cash (typePay 0), not prepaid, and tied to this
                // refund by innerID, so later totals count it as this refund's cash.
                payment.typePay = 0
                payment.isPrepayed = false
                payment.docID = activityOwner.deliveryRefund!!.innerID

                if (sumLease > 0.0){
                    val leasePayment = DeliveryRefundPayment()
                    leasePayment.value = sumLease
                    leasePayment.typePay = 0
                    leasePayment.isPrepayed = false
                    leasePayment.docID = activityOwner.deliveryRefund!!.innerID

                    // A positive lease is taken off the stored value, e.g. receivedSum 1000 and
                    // sumLease 200 store 800.
                    payment.value -= leasePayment.value
                }

                // Adds the payment to the shared list in FiscalPrintService and raises refundedSum
                // by the same value.
                FiscalPrintService.receivedRefundPayments.add(payment)
                activityOwner.deliveryRefund!!.refundedSum += payment.value

                return@withContext true
            }catch (ex: Exception){
                ex.printStackTrace()
                Utils.showError(getString(R.string.res_error), ex.message)
                return@withContext false
            }
        }
    }
}
