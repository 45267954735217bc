/*
 * Runs the card step of a delivery refund checkout: it works out how much may still be refunded by
 * card, shows it, checks the sum the user enters, then either refunds through the configured
 * payment terminal or records the payment directly. setUI calls setTotalReceivedRefundPayments
 * before setTotalSums, because the second reads the card and cash totals the first accumulates.
 * The pay button handler checks the entered sum against those fields, stores it in enteredSum and
 * calls doPay. Terminal callbacks and the direct path both end in savePayInfo, which runs
 * updateDelivery in a coroutine and then advances the page, prints a slip or restarts the current
 * activity.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkoutRefund

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.devices.pay_terminals.PaxPayTerminal
import com.galnodex.datamobile.trade.common.devices.pay_terminals.PayUtils
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnPayTerminalListener
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCardFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryRefundCheckoutInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Almost every method dereferences activity!!.deliveryRefund!!, so they all need a host activity
 * that holds a non-null refund.
 */
class DeliveryFragmentRefundCheckoutPaymentCard : BaseCheckoutPaymentCardFragment<ActivityRefund, DeliveryRefund>() {

    private val interactor = DeliveryRefundCheckoutInteractor()
    /**
     * Card sum shown as refundable; setTotalSums sets it on each setUI call.
     */
    private var totalSumToRefund = 0.0
    /**
     * Upper bound for the entered sum and the value the input fields are prefilled with.
     */
    private var remainingSumToRefund = 0.0
    /**
     * Sums over all non-prepaid refund payments the interactor returns, split into card and cash.
     */
    private var totalReceivedRefundPaymentByCard = 0.0
    private var totalReceivedRefundPaymentByCash = 0.0
    /**
     * Same split, but only for payments whose docID equals this refund's innerID.
     */
    private var totalReceivedCurrentRefundPaymentByCash = 0.0
    private var totalReceivedCurrentRefundPaymentByCard = 0.0
    /**
     * Validated sum handed from the click handler to doPay; updateDelivery uses it as the payment
     * value when no slip sum is available outside a PaxPayTerminal.
     */
    private var enteredSum = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_payment_card)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Next stays disabled on entry; the page only advances through the save path in
        // savePayInfo.
        onCheckoutPageListener.enableNextButton(false)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsSumToPayHint)
            .text = getString(R.string.res_checkout_sum_to_refund_hint)
        // setUI needs the inflated view, so it must run here and not before super.onViewCreated.
        setUI()
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPaymentsDoPay)
            .text = getString(R.string.res_do_pay_refund)
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPaymentsDoPay)
            .setOnClickListener {
                val payingSum: Double
                // For these pay types the user may type a sum, built from the whole and fractional
                // fields; any other type always pays the full remaining sum.
                if (activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.MIX
                    || activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.POSTPAY
                    || activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.PREPAY
                    || activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.OTHER_FORM
                    || activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.CARD
                ) {
                    payingSum = Utils.getJoinedSumFromString(
                        requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).text.toString()
                    )
                } else {
                    payingSum = remainingSumToRefund
                }
                when {
                    // Checks run in order: a non-positive sum, then a sum above
                    // remainingSumToRefund, then the PREPAY limit against totalSumToRefund; the
                    // first match shows its error and nothing is paid.
                    payingSum <= 0.0 -> {
                        Utils.showError(getString(R.string.res_checkout_sum_error_zero))
                    }

                    payingSum > remainingSumToRefund -> {
                        Utils.showError(getString(R.string.res_checkout_sum_error_very_big))
                    }

                    activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.PREPAY && payingSum > totalSumToRefund -> {
                        Utils.showError(getString(R.string.res_checkout_sum_error_very_big_for_prepay))
                    }

                    else -> try {
                        when {
                            // A partial refund is allowed only for MIX, POSTPAY, PREPAY and
                            // OTHER_FORM. Example: with 200 remaining, entering 150 under CARD
                            // shows the full-pay error, while under MIX enteredSum becomes 150 and
                            // doPay runs. No branch handles a larger sum because the checks above
                            // already rejected it.
                            payingSum < remainingSumToRefund -> {
                                if (activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.MIX
                                    || activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.POSTPAY
                                    || activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.PREPAY
                                    || activity!!.deliveryRefund!!.typePay == DMEnums.TypePay.OTHER_FORM
                                ) {
                                    enteredSum = payingSum
                                    doPay()
                                    Utils.hideKeyboard(parentActivity)
                                } else {
                                    Utils.showError(getString(R.string.res_checkout_sum_error_need_full_pay))
                                }
                            }

                            // An exact full refund is accepted for every pay type; types that do
                            // not read the fields always land here.
                            payingSum == remainingSumToRefund -> {
                                enteredSum = payingSum
                                doPay()
                                Utils.hideKeyboard(parentActivity)
                            }
                        }
                    } catch (e: Exception) {
                        Utils.showError(e)
                    }
                }
            }
    }

    /**
     * Fills the received, refundable and remaining values and prefills the input fields with the
     * remaining sum.
     */
    private fun setUI() {
        // Получаем суммы возвратов по карте и наличными.
        setTotalReceivedRefundPayments()

        // Суммы.
        var parsedValue = Utils.getParsedCurrency(totalReceivedRefundPaymentByCard)
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsReceivedSum).text =
            getString(
                R.string.res_checkout_sum_to_pay_value, parsedValue[0], parsedValue[1]
            )

        // Must follow setTotalReceivedRefundPayments, since setTotalSums reads the totals it just
        // rebuilt.
        setTotalSums()
        parsedValue = Utils.getParsedCurrency(totalSumToRefund)
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsCardSumToPay).text =
            getString(
                R.string.res_checkout_sum_to_pay_value, parsedValue[0], parsedValue[1]
            )

        parsedValue = Utils.getParsedCurrency(remainingSumToRefund)

        // getParsedCurrency is read as [whole, fraction]; with fewer than two parts the fields
        // fall back to "0" and "00".
        if (parsedValue.size >= 2) {
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).setText(
                parsedValue[0]
            )
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).setText(
                parsedValue[1]
            )
        } else {
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).setText("0")
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).setText("00")
        }
    }

    /**
     * All four totals are reset first so repeated setUI calls do not add the same payments twice.
     */
    private fun setTotalReceivedRefundPayments() {
        totalReceivedRefundPaymentByCard = 0.0
        totalReceivedRefundPaymentByCash = 0.0
        totalReceivedCurrentRefundPaymentByCard = 0.0
        totalReceivedCurrentRefundPaymentByCash = 0.0
        interactor.getDeliveryRefundReceivedPayments(activity!!.deliveryRefund!!).forEach { payment ->
            // Кэш.
            if (!payment.isPrepayed && payment.typePay == 0) {
                totalReceivedRefundPaymentByCash += payment.value
                if (payment.docID == activity!!.deliveryRefund!!.innerID)
                    totalReceivedCurrentRefundPaymentByCash += payment.value
            }
            // Карта.
            if (!payment.isPrepayed && payment.typePay == 1) {
                totalReceivedRefundPaymentByCard += payment.value
                if (payment.docID == activity!!.deliveryRefund!!.innerID)
                    totalReceivedCurrentRefundPaymentByCard += payment.value
            }
        }
    }

    /**
     * With a linked delivery the card refund is capped by card money taken on that delivery;
     * without one it is the refund sum minus all card and cash refunds already received.
     */
    private fun setTotalSums() {
        totalSumToRefund = 0.0
        if (activity!!.deliveryRefund?.delivery != null) {
            var totalCardPaymentsForDelivery = 0.0
            // Adds up the non-prepaid card payments taken on the delivery, the money a card refund
            // can draw on.
            for (payment in interactor.getDeliveryReceivedPayments(activity!!.deliveryRefund!!.delivery!!)) {
                // Карта.
                if (!payment.isPrepayed && payment.typePay == 1)
                    totalCardPaymentsForDelivery += payment.value
            }

            val refundPayments =
                totalCardPaymentsForDelivery - totalReceivedRefundPaymentByCard

            // Compares the card money still available with what this refund still owes after its
            // own card and cash payments.
            if (refundPayments >= activity!!.deliveryRefund!!.sumToRefund - totalReceivedCurrentRefundPaymentByCard - totalReceivedCurrentRefundPaymentByCash) {
                // Example: sumToRefund 500, delivery card 1000, card refunds 200 with 100 on this
                // refund, cash 50 on this refund: 800 >= 350, so total = 450 and remaining = 350.
                totalSumToRefund =
                    activity!!.deliveryRefund!!.sumToRefund - totalReceivedCurrentRefundPaymentByCash
                remainingSumToRefund =
                    totalSumToRefund - totalReceivedCurrentRefundPaymentByCard
            } else {
                // The cap is smaller than what is still owed. Example: 400 paid by card, 300
                // refunded by card (100 on this refund), 50 cash on this refund. Remaining = 400 -
                // 300 = 100 and total = 400 - 300 + 100 = 200.
                remainingSumToRefund =
                    totalCardPaymentsForDelivery - totalReceivedRefundPaymentByCard
                totalSumToRefund =
                    totalCardPaymentsForDelivery - totalReceivedRefundPaymentByCard + totalReceivedCurrentRefundPaymentByCard

            }

        } else {
            // Example: sumToRefund 300, card refunds 100, cash refunds 50: total and remaining are
            // both 150.
            totalSumToRefund =
                activity!!.deliveryRefund!!.sumToRefund - totalReceivedRefundPaymentByCard - totalReceivedRefundPaymentByCash
            remainingSumToRefund = totalSumToRefund
        }
    }

    /**
     * Sends a Pax purchase result into the same save path the other terminals use, showing any
     * exception that reaches this call.
     */
    override fun paxPurchaseSuccess(slipData: SlipData, purchaseInformation: PurchaseInformation) {
        try {
            savePayInfo(slipData, purchaseInformation)
        } catch (e: Exception) {
            Utils.showError(e)
        }
    }

    /**
     * The listed terminal types refund through PayUtils.doRefund with enteredSum and the refund
     * number; any other setting skips the terminal, and savePayInfo(null, null) then records
     * enteredSum and moves to the next page when the current terminal is not a PaxPayTerminal.
     */
    private fun doPay() {
        if (
            Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.CAN2
            || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INGENICO_ICMP
            || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.PAX_D200
            || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F
            || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INPAS_PAX
            || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_ON_PHONE
            || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_2_GO
        ) {
            try {
                // The handle returned by PayUtils.doRefund is kept in payUtils; an exception while
                // starting the refund is logged and shown in a dialog.
                payUtils = PayUtils.doRefund(
                    parentActivity,
                    activity!!.deliveryRefund,
                    enteredSum,
                    activity!!.deliveryRefund!!.number,
                    object : OnPayTerminalListener {
                        // The wait dialog spans the terminal connection and is hidden when it
                        // disconnects.
                        override fun onPayTerminalConnected() {
                            showWaitDialog(getString(R.string.res_checkout_save_pay_info))
                        }

                        override fun onPayTerminalDisconnected() {
                            hideWaitDialog()
                        }

                        override fun onPayTerminalError(mError: String) {
                            Utils.showDialog(parentActivity, mError)
                        }

                        // A successful terminal refund is stored with its slip and purchase
                        // details, so the payment value comes from the slip.
                        override fun onPayTerminalPurchaseSuccess(
                            slipData: SlipData?,
                            mPurchaseInformation: PurchaseInformation?
                        ) {
                            try {
                                // Можно сохранить платеж в Деливери.
                                savePayInfo(slipData, mPurchaseInformation)
                            } catch (e: Exception) {
                                Utils.showError(e)
                            }
                        }

                        override fun onPayTerminalStatusUpdated(mStatus: String) {
                        }
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showDialog(parentActivity, e.message)
            }
        } else {
            try {
                savePayInfo(null, null)
            } catch (e: Exception) {
                Utils.showError(e)
            }
        }
    }

    /**
     * Picks a path by the current terminal. Otherwise updateDelivery runs inside launch, with no
     * switch to another dispatcher, and then a null slip moves straight to the next page while a
     * slip is printed first. For a PaxPayTerminal the save runs on IO through savePayInfoAzure. On
     * success the payment is marked as updated, the step advances and the current activity class
     * is started again.
     */
    fun savePayInfo(slipData: SlipData?, purchaseInformation: PurchaseInformation?) {
        if (DM_PAY_TERMINAL.getCurrentPayTerminal() !is PaxPayTerminal) {
            launch {
                if (updateDelivery(slipData, purchaseInformation)) {
                    if (slipData == null)
                        onCheckoutPageListener.setNextPage()
                    else {
                        printSlip(slipData)
                    }
                } else
                    throw Exception(getString(R.string.res_checkout_save_pay_info_error))
            }
        } else {
            launch {
                val updateSuccess = savePayInfoAzure(slipData, purchaseInformation)
                if (!updateSuccess)
                    throw Exception(getString(R.string.res_checkout_save_pay_info_error))
                else {
                    isPaymentIsUpdated = true
                    setToNextStep(true)
                    val intent = Intent(
                        Core.context,
                        Core.currentActivity!!.javaClass
                    )
                    // Passes the refund's serverID, or 0 when the refund is null, together with a
                    // RestartActivity marker.
                    intent.putExtra(
                        Core.INTENT_ORDER_ROW_ID,
                        activity!!.deliveryRefund?.serverID ?: 0
                    )
                    intent.putExtra("RestartActivity", true)
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the activity
                    // to the front instead of stacking a new one.
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    Core.currentActivity?.startActivity(intent)
                }
            }
        }
    }

    /**
     * Moves updateDelivery onto Dispatchers.IO and returns false only when an exception escapes,
     * after logging it and showing it.
     */
    private suspend fun savePayInfoAzure(
        slipData: SlipData?,
        purchaseInformation: PurchaseInformation?
    ): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Можно сохранить платеж в Деливери.
                updateDelivery(slipData, purchaseInformation)
                return@withContext true
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(getString(R.string.res_error), e.message)
                return@withContext false
            }
        }
    }

    /**
     * Writes one card refund payment (typePay 1, not prepaid) linked to the refund's innerID, or 0
     * when the refund is null. It inserts the payment, sets the start time, queues a sync entry
     * unless the demo DB is in use and adds the value to refundedSum. Any exception is logged and
     * shown, and false is returned.
     */
    private fun updateDelivery(
        slipData: SlipData?,
        purchaseInformation: PurchaseInformation?
    ): Boolean {
        try {
            // Формирование реквизитов платежа.
            val payment = DeliveryRefundPayment()

            // Если Pax - сумма в копейках.
            var value = 0.0
            // Outside a PaxPayTerminal the slip sum is used as is, or enteredSum when there is no
            // slip or sum. Pax slip sums are divided by 100, so 15050 becomes 150.5, and a Pax
            // call without a slip records 0.0.
            if (DM_PAY_TERMINAL.getCurrentPayTerminal() !is PaxPayTerminal) {
                value = slipData?.sum?.toDouble() ?: enteredSum
            } else {
                if (slipData != null) {
                    value = (slipData.sum?.toDouble() ?: 0.0) / 100
                }
            }
            payment.value = value
            payment.typePay = 1
            payment.isPrepayed = false
            payment.purchaseInformation = purchaseInformation
            payment.docID = activity!!.deliveryRefund?.innerID ?: 0

            // Сохранение платежа в БД.
            interactor.insertInDBDeliveryRefundPayment(payment)

            // Установка времени старта обработки.
            interactor.setDeliveryStartedAtIfNeeded(activity!!.deliveryRefund!!)

            // Добавление записи в очередь на синхронизацию
            if (!Settings.USE_DEMO_DB) {
                // The sync entry takes the last autoincrement ID of the refund payments table, so
                // it must follow the insert above for the entry to point at the new row.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_DeliveryRefundPayments,
                    DMEnums.SyncStackOperations.INSERT,
                    "",
                    SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryRefundPayments)
                )
            }

            // The in-memory refundedSum grows only after every database step has succeeded; an
            // exception earlier skips it.
            activity!!.deliveryRefund!!.refundedSum += payment.value

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return false
        }
    }
}
