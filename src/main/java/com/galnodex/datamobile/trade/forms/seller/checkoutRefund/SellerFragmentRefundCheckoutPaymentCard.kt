/*
 * Refunds a card payment for an order refund: it works out how much may still go back to the card,
 * checks the entered amount and sends the refund to the configured payment terminal, or records it
 * directly when no listed terminal is set. setUI fills the figures from payments stored for the
 * refund and its order; the pay button validates input into enteredSum and calls doPay. On
 * terminal success the PAX path saves and restarts the current activity, while the other path
 * saves, then prints the slip or moves on. Each save inserts a card OrderRefundPayment, queues it
 * for sync outside the demo database and raises refundedSum.
 */
package com.galnodex.datamobile.trade.forms.seller.checkoutRefund

import android.content.Context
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
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCardFragment
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundCheckoutInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellerFragmentRefundCheckoutPaymentCard : BaseCheckoutPaymentCardFragment<ActivityOrderRefund, OrderRefund>() {

    /**
     * Reads and writes refund payments and reads the order's received payments; every total below
     * is built from its results.
     */
    private val interactor = SellerOrderRefundCheckoutInteractor()

    /**
     * Amount accepted by the pay button; used as the payment value whenever the terminal returns
     * no slip sum.
     */
    private var enteredSum = 0.0
    /**
     * Upper bound for one refund; setTotalSums caps it at what card payments can still cover, and
     * the pay button rejects anything above it.
     */
    private var totalSumToRefund = 0.0
    private var totalPaidByCard = 0.0
    private var totalPaidByCash = 0.0
    /**
     * Sums of refund payments already stored, split by typePay; both are reset and rebuilt on each
     * setUI call.
     */
    private var totalReceivedRefundPaymentByCard = 0.0
    private var totalReceivedRefundPaymentByCash = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            super.onCreateView(
                    inflater, container, R.layout.seller_fragment_checkout_page_payment_card
            )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The next step stays locked until a save reports that refundedSum has reached
        // sumToRefund.
        getOnCheckoutPageListener().enableNextButton(false)
        view.findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay).text = getString(R.string.res_do_pay_refund)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsCardSumToPayHint).text = getString(R.string.res_checkout_sum_to_refund_hint)
        // setUI recomputes this in setTotalSums, so this difference only holds until that call.
        totalSumToRefund = activity.orderRefund!!.sumToRefund - activity.orderRefund!!.refundedSum
        setUI()
        view.findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay)
                .setOnClickListener {
                    val selectedTypePay = activity.orderRefund!!.typePay

                    // For these pay types the amount comes from the two input fields; any other
                    // type refunds the whole totalSumToRefund.
                    val joinedValue = when (selectedTypePay) {
                        DMEnums.TypePay.MIX, DMEnums.TypePay.POSTPAY,
                        DMEnums.TypePay.PREPAY, DMEnums.TypePay.OTHER_FORM,
                        DMEnums.TypePay.CARD -> {
                            val valueRub = requireView().findViewById<TextInputEditText>(
                                    R.id.teOrderCheckoutPaymentsGettingSumRub
                            ).text.toString()
                            val valueCop = requireView().findViewById<TextInputEditText>(
                                    R.id.teOrderCheckoutPaymentsGettingSumCop
                            ).text.toString()
                            Utils.getJoinedSumFromString(valueRub, valueCop)
                        }
                        else -> totalSumToRefund
                    }

                    if (joinedValue <= 0) {
                        Utils.showError(getString(R.string.res_checkout_sum_error_zero))
                        return@setOnClickListener
                    }

                    // Example: with totalSumToRefund 600, an entry of 600.01 is rejected here
                    // while 600 passes.
                    if (joinedValue > totalSumToRefund) {
                        Utils.showError(getString(R.string.res_checkout_sum_error_very_big))
                        return@setOnClickListener
                    }

                    // Prepay refunds must be strictly below the total, so with 600 left an entry
                    // of 600 fails here and 599.99 passes.
                    if (selectedTypePay == DMEnums.TypePay.PREPAY && joinedValue >= totalSumToRefund) {
                        Utils.showError(getString(R.string.res_checkout_sum_error_very_big_for_prepay))
                        return@setOnClickListener
                    }

                    enteredSum = joinedValue
                    doPay()
                    // enteredSum is set before doPay because the terminal callbacks and the save
                    // methods read it later.
                    Utils.hideKeyboard(parentActivity)
                }
    }

    /**
     * Received refunds must be summed before setTotalSums, which subtracts them from the order's
     * payments.
     */
    private fun setUI() {
        setTotalRecievedRefundPayments()
        val parsedReceivedSum = Utils.getParsedCurrency(totalReceivedRefundPaymentByCard)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsReceivedSum).text = getString(
                R.string.res_checkout_sum_to_pay_value,
                parsedReceivedSum[0],
                parsedReceivedSum[1]
        )

        setTotalSums()
        val parsedSumToPay = Utils.getParsedCurrency(totalSumToRefund)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsCardSumToPay).text = getString(
                R.string.res_checkout_sum_to_pay_value,
                parsedSumToPay[0],
                parsedSumToPay[1]
        )

        // When getParsedCurrency yields fewer than two parts, the fields fall back to "0" and
        // "00".
        val parsedValue = Utils.getParsedCurrency(totalSumToRefund)
        if (parsedValue.size >= 2) {
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText(parsedValue[0])
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumCop).setText(parsedValue[1])
        } else {
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText("0")
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumCop).setText("00")
        }
    }

    /**
     * typePay 0 adds to the cash total and 1 to the card total; entries with any other typePay are
     * ignored.
     */
    private fun setTotalRecievedRefundPayments() {

        totalReceivedRefundPaymentByCard = 0.0
        totalReceivedRefundPaymentByCash = 0.0

        interactor.getOrderRefundPaymentsFromDbAndCache(activity.orderRefund!!).forEach {
            if (it.typePay == 0)
                totalReceivedRefundPaymentByCash += it.value
            if (it.typePay == 1)
                totalReceivedRefundPaymentByCard += it.value
        }

    }

    /**
     * If the refund has no order, totalSumToRefund stays 0.0 after the reset, so the screen shows
     * zero.
     */
    private fun setTotalSums() {
        totalSumToRefund = 0.0
        totalPaidByCard = 0.0
        totalPaidByCash = 0.0

        if (activity.orderRefund!!.order != null) {
            interactor.getReceivedPayments(activity.orderRefund!!.order!!).forEach {
                // Payments marked isPrepayed are left out of both totals, so they never count
                // toward what can be refunded by card.
                if (!it.isPrepayed && it.typePay == 0)
                    totalPaidByCash += it.value
                if (!it.isPrepayed && it.typePay == 1)
                    totalPaidByCard += it.value
            }
            val refundAbleSumByCard = totalPaidByCard - totalReceivedRefundPaymentByCard

            // Worked example: card payments 1000, card refunds 200, cash refunds 100, so 800 is
            // refundable by card. With sumToRefund 900 the remainder is 900 - 100 - 200 = 600, and
            // since 800 >= 600 the result is 600. With sumToRefund 1500 the remainder is 1200, so
            // the card branch gives 1000 - 200 = 800.
            totalSumToRefund = if (refundAbleSumByCard >= activity.orderRefund!!.sumToRefund -
                    totalReceivedRefundPaymentByCash-totalReceivedRefundPaymentByCard){
                activity.orderRefund!!.sumToRefund - totalReceivedRefundPaymentByCash -  totalReceivedRefundPaymentByCard
            }else{
                refundAbleSumByCard
            }
        }
    }

    /**
     * PAX purchase results arriving through the base fragment go to the same save-and-restart path
     * as the listener's PAX branch.
     */
    override fun paxPurchaseSuccess(slipData: SlipData, purchaseInformation: PurchaseInformation) {
        savePaxRefundInfo(slipData, purchaseInformation)
    }

    private fun doPay() {

        // Only these terminal types go through PayUtils.doRefund; any other setting skips the
        // terminal and records the refund at once.
        if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INGENICO_ICMP ||
                Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.CAN2 ||
                Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.PAX_D200 ||
                Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F ||
                Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INPAS_PAX ||
                Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_ON_PHONE ||
                Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_2_GO) {

            try {
                // The object returned by doRefund is kept through setPayUtils; the listener below
                // reports the outcome later.
                setPayUtils(PayUtils.doRefund(parentActivity,
                        activity.orderRefund as BaseDocument,
                        enteredSum,
                        activity.orderRefund!!.number,
                        object : OnPayTerminalListener {
                            override fun onPayTerminalPurchaseSuccess(slipData: SlipData?, purchaseInformation: PurchaseInformation) {
                                // Success is handled in a coroutine because the non-PAX branch
                                // calls the suspending saveOrderRefundPayment before printing or
                                // moving on.
                                launch {
                                    if (DM_PAY_TERMINAL.getCurrentPayTerminal() is PaxPayTerminal) {
                                        savePaxRefundInfo(slipData, purchaseInformation)
                                    } else {
                                        saveOrderRefundPayment(slipData, purchaseInformation)
                                        if (slipData == null) {
                                            getOnCheckoutPageListener().setNextPage()
                                        } else {
                                            printSlip(slipData)
                                        }
                                    }
                                }
                            }

                            override fun onPayTerminalError(mError: String) {
                                // Terminal errors are only shown; nothing is saved and refundedSum
                                // is unchanged.
                                Utils.showDialog(parentActivity as Context, mError)
                            }

                            override fun onPayTerminalStatusUpdated(mStatus: String) {
                            }

                            override fun onPayTerminalConnected() {
                                // The wait dialog spans the terminal connection and is closed in
                                // onPayTerminalDisconnected.
                                showWaitDialog(getString(R.string.res_checkout_save_pay_info))
                            }

                            override fun onPayTerminalDisconnected() {
                                hideWaitDialog()
                            }
                        }))
            } catch (e: Exception) {
                // Covers exceptions thrown while starting the refund; errors reported later arrive
                // through onPayTerminalError.
                e.printStackTrace()
                Utils.showDialog(parentActivity as Context, e.message)
            }

        } else {
            /** Если нет плат.терминалов */
            savePayInfo(null, null)
        }

    }

    /**
     * Saves through savePayInfoAzure, whose result is not checked here, then reopens the current
     * activity class with the refund's serverID and a RestartActivity extra so the screens are
     * built again.
     */
    fun savePaxRefundInfo(slipData: SlipData?, purchaseInformation: PurchaseInformation?) {
        launch {
            /** На платежном терминале платеж проведен, сохраняем в БД */
            savePayInfoAzure(slipData, purchaseInformation)
            setPaymentIsUpdated(true)

            /** Запускаем активити заново */
            val context = Core.context
            val currentActivity = Core.currentActivity!!
            val c = currentActivity.javaClass
            val mIntent = Intent(context, c)
            with(mIntent) {
                putExtra(Core.INTENT_ORDER_ROW_ID, activity.orderRefund!!.serverID)
                putExtra("RestartActivity", true)
                // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
                // stacking a new one.
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }

            Core.currentActivity?.startActivity(mIntent)
        }

    }

    /**
     * Reached from doPay only with a null slip and purchase info, so the saved value is
     * enteredSum.
     */
    private fun savePayInfo(slipData: SlipData?, purchaseInformation: PurchaseInformation?) {

        if (DM_PAY_TERMINAL.getCurrentPayTerminal() !is PaxPayTerminal) {
            launch {

                /** На платежном терминале платеж проведен, сохраняем в БД */

                /** Записываем возврат в кассу по Штрих-ККМ  */
                saveOrderRefundByShtrih(slipData, purchaseInformation)

                // A null slip means nothing to print, so the checkout goes straight to the next
                // page.
                if (slipData == null) {
                    getOnCheckoutPageListener().setNextPage()
                } else {
                    printSlip(slipData)
                }
            }
        } else {
            launch {

                /**
                 *  Для PAX терминалов после успешного пополнения пересоздается активити и фрагменты
                 */

                /** На платежном терминале платеж проведен, сохраняем в БД */
                savePayInfoAzure(slipData, purchaseInformation)
                // This runs after saveOrderRefundByShtrih has already called setToNextStep, so
                // this result stands. Here completion is measured against sumToRefund.
                setToNextStep(activity.orderRefund!!.refundedSum >= activity.orderRefund!!.sumToRefund)
                setPaymentIsUpdated(true)

                /** Запускаем активити заново */
                val context = Core.context
                val currentActivity = Core.currentActivity!!
                val c = currentActivity.javaClass
                val mIntent = Intent(context, c)
                with(mIntent) {
                    putExtra(Core.INTENT_ORDER_ROW_ID, activity.orderRefund!!.serverID)
                    putExtra("RestartActivity", true)
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
                Core.currentActivity?.startActivity(mIntent)
            }
        }
    }

    /**
     * Runs the save on Dispatchers.IO and turns any exception into an error message and a false
     * result instead of letting it propagate.
     */
    private suspend fun savePayInfoAzure(slipData: SlipData?, purchaseInformation: PurchaseInformation?)
            = withContext(Dispatchers.IO) {

        /**
         * Записываем возврат по Штрих-ККМ
         */
        try {
            saveOrderRefundByShtrih(slipData, purchaseInformation)
            return@withContext true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return@withContext false
        }
    }

    /**
     * Builds and stores one card refund payment, throwing when the insert fails so callers can
     * report the error.
     */
    @Throws(Exception::class)
    private fun saveOrderRefundByShtrih(
        slipData: SlipData?,
        mPurchaseInformation: PurchaseInformation?
    ) {

        /** Фиксируем платеж  */
        val orderRecord = OrderRefundPayment()
        // The slip sum is divided by 100 here, so a slip sum of 12345 is stored as 123.45; with no
        // slip sum enteredSum is used.
        orderRecord.value = slipData?.sum?.toDouble()?.div(100) ?: enteredSum
        // Card type 1, matching the card total built in setTotalRefundPayments.
        orderRecord.typePay = 1
        orderRecord.purchaseInformation = mPurchaseInformation
        orderRecord.docID = activity.orderRefund!!.innerID

        /** Коммитим в локальной БД  */
        val isInserted = interactor.insertOrderRefundPaymentInDB(orderRecord)
        if (!isInserted) throw Exception(getString(R.string.res_checkout_save_pay_info_error))

        // getLastAutoincrementID must be read right after the insert so the sync entry refers to
        // this new row.
        if (!Settings.USE_DEMO_DB) {
            /** Фиксируем в очереди синхронизации если пользуем продакшн БД */
            interactor.insertSyncStack(
                SQLiteDB.TABLE_OrderRefundPayments, DMEnums.SyncStackOperations.INSERT,
                "", SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderRefundPayments)
            )
        }
        // Example: sumToRefund 900, refundedSum 300 and a stored value of 600 give refundedSum
        // 900, so the next line passes true.
        activity.orderRefund!!.refundedSum += orderRecord.value

        /** Обновляем возвращенную сумму по этапу чекаута */
        setToNextStep(activity.orderRefund!!.refundedSum >= activity.orderRefund!!.sumToRefund)

    }

    /**
     * Shows a waiting dialog, then saves one card refund payment on Dispatchers.IO, returning true
     * on success and false after showing the error.
     */
    suspend fun saveOrderRefundPayment(
            slipData: SlipData?,
            purchaseInformation: PurchaseInformation?
    ): Boolean {
        showWaiting(
            null, getString(R.string.res_state_paying),
                getString(R.string.res_cancel), "DoPayDialog"
        )

        return withContext(Dispatchers.IO) {
            try {
                /** Фиксируем платеж  */
                val orderRecord = OrderRefundPayment()
                // Here the slip sum is converted to a double without any division; with no slip
                // sum enteredSum is used.
                orderRecord.value = slipData?.sum?.toDouble() ?: enteredSum
                orderRecord.typePay = 1
                orderRecord.purchaseInformation = purchaseInformation
                orderRecord.docID = activity.orderRefund!!.innerID

                /** Коммитим в локальной БД  */
                val isInserted = interactor.insertOrderRefundPaymentInDB(orderRecord)
                // Throwing here jumps to the catch below, so a failed insert neither queues a sync
                // entry nor changes refundedSum.
                if (!isInserted) throw Exception(getString(R.string.res_checkout_save_pay_info_error))

                if (!Settings.USE_DEMO_DB) {
                    /** Фиксируем в очереди синхронизации если пользуем продакшн БД  */
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefundPayments,
                        DMEnums.SyncStackOperations.INSERT,
                                "",
                                SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderRefundPayments)
                        )
                }
                /** Обновляем возвращенную сумму по этапу чекаута  */
                activity.orderRefund!!.refundedSum += orderRecord.value

                // Passes true only once the refunds stored on this document reach its sumToRefund.
                setToNextStep(activity.orderRefund!!.refundedSum >= activity.orderRefund!!.sumToRefund)

                return@withContext true
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(getString(R.string.res_error), e.message)
                return@withContext false
            }
        }
    }

}
