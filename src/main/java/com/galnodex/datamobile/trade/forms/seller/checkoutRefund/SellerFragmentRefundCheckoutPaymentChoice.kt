/*
 * Works out how much of an order refund this payment-choice page should take and shows it beside
 * the amount already refunded. When the view is created, the next button is locked and the target
 * is computed from the order's received payments, capped at sumToRefund. The button is unlocked
 * again if refundedSum already covers the target. The card and cash buttons pass the choice to
 * onCheckoutPageListener.
 */
package com.galnodex.datamobile.trade.forms.seller.checkoutRefund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentChoiceFragment
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor

/**
 * Every step reads activity.orderRefund with !!, so the refund must be set before the view is
 * created.
 */
class SellerFragmentRefundCheckoutPaymentChoice :
    BaseCheckoutPaymentChoiceFragment<ActivityOrderRefund, OrderRefund>() {

    private val interactor = SellerOrderRefundCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return onCreateView(
            inflater, container,
            R.layout.seller_fragment_checkout_page_payment_choice
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Блокируем разрешение перейти далее по кнопке Далее
        onCheckoutPageListener.enableNextButton(false)
        //Сумма к оплате/возврату равна всей сумме к возврату
        sumToPayOrRefund = getTotalSumToRefund()
        //Если уже все принято- то разрешаем перейти далее.
        if (activity.orderRefund!!.refundedSum >= sumToPayOrRefund) {
            onCheckoutPageListener.enableNextButton(true)
        }
        //Отображаем итоговую сумму к возврату
        setTotalSum()
        //И сумму принятых платежей (если ранее уже возврат проводился)
        setTotalReceivedSum()

        requireView().findViewById<ImageButton>(R.id.ivOrderCheckoutPaymentsChoiceCard)
            .setOnClickListener { onCheckoutPageListener.onCardSelected() }

        requireView().findViewById<ImageButton>(R.id.ivOrderCheckoutPaymentsChoiceCash)
            .setOnClickListener { onCheckoutPageListener.onCashSelected() }
    }

    //получить сумму возврата, учитывая только нал и безнал. Сумма не превышает сумму к возврату
    private fun getTotalSumToRefund(): Double {
        if (activity.orderRefund!!.order != null) {
            var sumRefund = 0.0
            val payments = interactor.getReceivedPayments(
                activity.orderRefund!!.order!!
            )
            for (payment in payments) {
                // Prepaid payments are skipped, and of the rest only those with typePay 0 or 1
                // count.
                if (!payment.isPrepayed) {
                    if (payment.typePay == 0 || payment.typePay == 1) {
                        sumRefund += payment.value
                    }
                }
            }
            // Example: counted payments of 300 and 200 give 500; with sumToRefund 400 the result
            // is capped to 400, and with 600 it stays 500.
            if (sumRefund >= activity.orderRefund!!.sumToRefund) {
                sumRefund = activity.orderRefund!!.sumToRefund
            }

            return sumRefund
        }
        // Without a linked order, the full sumToRefund is used.
        return activity.orderRefund!!.sumToRefund
    }

    //Отображаем итоговую сумму к возврату
    private fun setTotalSum() {
        // Queries the interactor again rather than reading sumToPayOrRefund; the two parts from
        // getParsedCurrency fill the resource's two placeholders.
        val parsedSum = Utils.getParsedCurrency(getTotalSumToRefund())
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsCardSumToPay)
            .text = getString(
            R.string.res_checkout_sum_to_pay_value,
            parsedSum[0],
            parsedSum[1]
        )
    }

    //Отображаем сумму принятых платежей (если ранее уже возврат проводился)
    private fun setTotalReceivedSum() {
        val parsedSum = Utils.getParsedCurrency(activity.orderRefund!!.refundedSum)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsReceivedSum).text =
            getString(
                R.string.res_checkout_sum_to_pay_value,
                parsedSum[0],
                parsedSum[1]
            )
    }

}
