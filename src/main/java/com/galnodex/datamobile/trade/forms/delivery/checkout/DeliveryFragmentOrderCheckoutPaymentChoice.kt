/*
 * Shows the payment-choice page of a delivery checkout, with the sum due and the sum already
 * received, and passes card or cash taps to the checkout page listener. onViewCreated must store
 * the delivery's sum to pay in sumToPayOrRefund before the display helpers and nextPressed read
 * it. On Next, a postpay delivery that is not fully paid gets a yes/no dialog. Accepting it books
 * the remainder as a credit payment, queues a sync insert unless the demo database is used, and
 * advances the page.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkout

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
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentChoiceFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryCheckoutInteractor

class DeliveryFragmentOrderCheckoutPaymentChoice :
    BaseCheckoutPaymentChoiceFragment<ActivityDeliveryOrder, Delivery>() {

    private val interactor = DeliveryCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(
            inflater,
            container,
            R.layout.delivery_fragment_checkout_page_payment_choice
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Вкл/выкл кнопку Далее в зависимости от типа оплаты и полученной суммы
        onCheckoutPageListener.enableNextButton(false)
        // Set first, because setTotalSum and nextPressed both read this value.
        sumToPayOrRefund = activity.delivery!!.sumToPay
        // Next stays enabled for postpay whatever was received, and for other pay types only once
        // the received sum covers the due sum. For example, due 100 and received 60 leaves Next
        // disabled unless the delivery is postpay.
        if (activity.delivery!!.typePay == DMEnums.TypePay.POSTPAY
            || activity.delivery!!.receivedSum >= sumToPayOrRefund
        ) {
            onCheckoutPageListener.enableNextButton(true)
        }
        setTotalSum()
        setTotalReceivedSum()
        //Обработка кнопок с действиями
        this.view.findViewById<ImageButton>(R.id.ivDeliveryCheckoutPaymentsChoiceCard)
            .setOnClickListener {
                onCheckoutPageListener.onCardSelected()
            }
        this.view.findViewById<ImageButton>(R.id.ivDeliveryCheckoutPaymentsChoiceCash)
            .setOnClickListener {
                onCheckoutPageListener.onCashSelected()
            }
    }

    /**
     * Установка общей суммы на экране
     */
    private fun setTotalSum() {
        // The first two elements of the returned array fill the two placeholders of the sum format
        // string.
        val txtTotalSum = Utils.getParsedCurrency(sumToPayOrRefund)
        view.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsCardSumToPay)
            .text = getString(
            R.string.res_checkout_sum_to_pay_value,
            txtTotalSum[0],
            txtTotalSum[1]
        )
    }

    /**
     * Установка полученной суммы на экране
     */
    private fun setTotalReceivedSum() {
        val txtTotalSum = Utils.getParsedCurrency(activity.delivery!!.receivedSum)
        view.findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsReceivedSum)
            .text = getString(
            R.string.res_checkout_sum_to_pay_value,
            txtTotalSum[0],
            txtTotalSum[1]
        )

    }

    /**
     * Диалог на выдачу остатка в долг
     */
    private fun showDialogTakeCredit(creditSum: Array<String>) {
        try {
            val dialog = DMYesNoDialog.newInstance(
                null,
                getString(R.string.res_dialog_take_credit, creditSum[0], creditSum[1])
            )
            dialog.isCancelable = true
            // Only a positive answer records the credit and moves to the next page. The negative
            // button just closes the dialog and keeps the user here.
            dialog.setPositiveButtonClick { _, _ ->
                takeCredit()
                onCheckoutPageListener.setNextPage()
            }
            dialog.setNegativeButtonClick { _, _ -> }
            dialog.show(fragmentManager, "DialogTakeCredit")
        } catch (e: Exception) {
            // An exception while building or showing the dialog is printed and swallowed, so no
            // credit is recorded and the page stays put.
            e.printStackTrace()
        }
    }

    /**
     * Выдаем частично в долг и записываем платеж
     */
    private fun takeCredit() {
        FiscalPrintService.typePay = DMEnums.TypePay.POSTPAY
        val payment = DeliveryPayment().apply {
            // The credit is the unpaid remainder, so due 100 and received 60 gives a payment of
            // 40.
            value = sumToPayOrRefund - activity.delivery!!.receivedSum
            typePay = 4
            isPrepayed = false
            docID = activity.delivery!!.serverID
        }
        // Written at once, so that the sync entry below refers to this payment's row.
        interactor.deliveryPaymentInsertInDB(payment)
        // In demo mode the payment row is still written, but no sync entry is queued.
        if (!Settings.USE_DEMO_DB) {
            // The payment's id is taken as the latest autoincrement id of the payments table, so
            // nothing else may insert into that table between these two calls.
            interactor.insertSyncStack(
                SQLiteDB.TABLE_DeliveryPayments,
                DMEnums.SyncStackOperations.INSERT,
                "",
                SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryPayments)
            )
        }
    }

    /**
     * Нажатие Далее: при оплате в долг и неполной оплате показывает диалог
     * выдачи остатка в долг и возвращает true, иначе возвращает false
     */
    override fun nextPressed(): Boolean {
        //Положительно перейти, если выдаем в долг
        if (activity.delivery!!.typePay == DMEnums.TypePay.POSTPAY
            && sumToPayOrRefund > activity.delivery!!.receivedSum
        ) {
            val parsedCurrency =
                Utils.getParsedCurrency(sumToPayOrRefund - activity.delivery!!.receivedSum)
            showDialogTakeCredit(parsedCurrency)
            // Returns true once the dialog is shown. Moving on then happens only through the
            // dialog's positive button.
            return true
        }
        // A fully paid or non-postpay delivery returns false, with no dialog and no credit record.
        return false
    }

}
