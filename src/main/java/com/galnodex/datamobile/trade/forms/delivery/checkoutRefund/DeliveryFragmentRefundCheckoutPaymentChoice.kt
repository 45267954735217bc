/*
 * Shows the refund payment-choice page of the delivery refund checkout. It computes the amount to
 * refund and stores it in sumToPayOrRefund, then displays that amount next to the refund's
 * refundedSum. The Next button is disabled first and enabled only when refundedSum already covers
 * the amount. The card and cash buttons pass the choice to onCheckoutPageListener. Every value is
 * read from the hosting activity's deliveryRefund, which must be non-null by the time the view is
 * created.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkoutRefund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentChoiceFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryRefundCheckoutInteractor

/**
 * Фрагмент выбора способа возврата оплаты в рамках обработки возврата по доставке.
 */
class DeliveryFragmentRefundCheckoutPaymentChoice : BaseCheckoutPaymentChoiceFragment<ActivityRefund, DeliveryRefund>() {

    /**
     * Used only to read the payments already received for the refund's delivery.
     */
    private val interactor: DeliveryRefundCheckoutInteractor = DeliveryRefundCheckoutInteractor()

    /**
     * Создание UI.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Delegates to the base fragment's three-argument onCreateView with this page's layout.
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_payment_choice)
    }

    /**
     * После создания UI.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Next starts disabled; the comparison below is the only place on this page that enables
        // it.
        onCheckoutPageListener.enableNextButton(false)
        //Подсказка о сумме к возврату
        view.findViewById<TextView>(R.id.tvOrderCheckoutPaymentsSumToPayHint).text = Utils.getResourcesString(R.string.res_checkout_sum_to_refund_hint)
        sumToPayOrRefund = getTotalSumToRefund()
        // Example: an amount of 250 with refundedSum 250 enables Next, while refundedSum 200
        // leaves it disabled.
        if (activity.deliveryRefund!!.refundedSum >= sumToPayOrRefund) {
            onCheckoutPageListener.enableNextButton(true)
        }
        // setTotalSum calls getTotalSumToRefund again instead of reading sumToPayOrRefund, so the
        // interactor is queried a second time.
        setTotalSum()
        setTotalReceivedSum()
        view.findViewById<ImageButton>(R.id.ivDeliveryCheckoutPaymentsChoiceCard)
            .setOnClickListener { onCheckoutPageListener.onCardSelected() }
        view.findViewById<ImageButton>(R.id.ivDeliveryCheckoutPaymentsChoiceCash)
                .setOnClickListener { onCheckoutPageListener.onCashSelected() }
    }

    /**
     * Получение суммы, которую необходимо вернуть.
     *
     * @return - Сумма, которую необходимо вернуть.
     */
    private fun getTotalSumToRefund(): Double {
        // Without a linked delivery, the document's whole sumToRefund is the amount.
        return if (activity.deliveryRefund!!.delivery != null) {
            //Получаем уже принятые платежи по доставке.
            val deliveryPayments = interactor.getDeliveryReceivedPayments(activity.deliveryRefund!!.delivery!!)

            //Сумма всех уже принятых платежей.
            var alreadyReceivedSum = 0.0
            for (currentPayment: DeliveryPayment in deliveryPayments) {
                // Only payments that are not prepaid and have typePay 0 or 1 are counted; all
                // others are skipped.
                if (!currentPayment.isPrepayed && (currentPayment.typePay == 0 || currentPayment.typePay == 1)) {
                    alreadyReceivedSum += currentPayment.value
                }
            }

            //Возникла неординарная ситуация, в которой сумма уже принятых платежей больше, чем сумма
            //в документе (например, если сумму в документе уменьшили).
            if (alreadyReceivedSum >= activity.deliveryRefund!!.sumToRefund) {
                // Example: counted payments totalling 300 with sumToRefund 250 give 250, while a
                // total of 100 stays 100.
                alreadyReceivedSum = activity.deliveryRefund!!.sumToRefund
            }

            alreadyReceivedSum
        } else {
            activity.deliveryRefund!!.sumToRefund
        }
    }

    /**
     * Установка итоговой суммы (к оплате картой/наличными)
     */
    private fun setTotalSum() {
        val parsedCurrency = Utils.getParsedCurrency(getTotalSumToRefund())
        // view!! requires the view to exist, which holds because this runs from onViewCreated.
        view!!.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsCardSumToPay)
            .text = getString(R.string.res_checkout_sum_to_pay_value, parsedCurrency[0], parsedCurrency[1])
    }

    /**
     * Установка общей суммы принятых оплат
     */
    private fun setTotalReceivedSum() {
        // Formats refundedSum with the same currency string as the total.
        val parsedCurrency = Utils.getParsedCurrency(activity.deliveryRefund!!.refundedSum)
        view!!.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsReceivedSum)
            .text = getString(R.string.res_checkout_sum_to_pay_value, parsedCurrency[0], parsedCurrency[1])
    }
}
