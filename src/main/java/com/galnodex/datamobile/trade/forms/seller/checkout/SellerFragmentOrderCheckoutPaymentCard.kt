/*
 * A card-payment checkout page that records how much of an order's remaining sum is paid through a
 * payment terminal. On open it computes the remainder as sumToPay minus receivedSum, shows it, and
 * prefills the rubles and kopecks inputs with it. The pay button checks the entered amount and
 * then either records the payment at once or starts a terminal session through PayUtils. The
 * terminal listener reports success back here. Both save paths insert an OrderPayment row, queue a
 * sync entry unless the demo database is used, and add the amount to the order's receivedSum,
 * which the whole flow shares.
 */
package com.galnodex.datamobile.trade.forms.seller.checkout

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
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePayTerminal
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnPayTerminalListener
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCardFragment
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderCheckoutInteractor

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Фрагмент проведения оплаты через банковский терминал.
 */
class SellerFragmentOrderCheckoutPaymentCard : BaseCheckoutPaymentCardFragment<ActivitySellerOrder, Order>() {

    /**
     * Writes payment rows and sync-stack entries for both save paths.
     */
    private val interactor = SellerOrderCheckoutInteractor()

    /**
     * When true, savePayInfoAzure returns before saving anything.
     */
    private var isCoroutineCanceled = false

    /**
     * The remaining amount. It is set in onViewCreated and is the upper bound for any entered sum.
     */
    internal var sumToPay = 0.0

    /********************************************************************/
    /*                         --- Events ---                           */
    /********************************************************************/

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Hands the page layout to the base class overload, which inflates it.
        return onCreateView(inflater, container, R.layout.seller_fragment_checkout_page_payment_card)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The next button starts disabled. The page moves on only through setToNextStep or
        // setNextPage after a payment is saved.
        getOnCheckoutPageListener().enableNextButton(false)

        // Example: sumToPay 1500.00 with receivedSum 500.00 leaves 1000.00.
        sumToPay = Utils.getFormattedCurrency(activity!!.order!!.sumToPay - activity!!.order!!.receivedSum)

        setUI()

        val typePay: TypePay? = activity!!.order!!.typePay
        // For CARD the inputs are hidden, but the click handler still reads them. They keep the
        // remainder that setUI prefilled, so a CARD payment covers the full remainder.
        if (typePay == TypePay.CARD) {
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumRub)
                .visibility = View.GONE
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumCop).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsGettingSumRub).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsGettingSumCop).visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay).setOnClickListener {
            // These pay types take the amount from the rubles and kopecks fields. Any other type
            // pays the whole remainder.
            val sumForPay = if (typePay == TypePay.MIX
                || typePay == TypePay.POSTPAY
                || typePay == TypePay.PREPAY
                || typePay == TypePay.OTHER_FORM
                || typePay == TypePay.CARD)
                Utils.getJoinedSumFromString(requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumCop).text.toString())
            else
                sumToPay
            // A zero or negative amount is rejected before any terminal is contacted.
            if (sumForPay <= 0) {
                Utils.showError(getString(R.string.res_checkout_sum_error_zero))
                return@setOnClickListener
            }
            // An amount above the remainder is rejected.
            if(sumForPay > sumToPay) {
                Utils.showError(getString(R.string.res_checkout_sum_error_very_big))
                return@setOnClickListener
            }
            // A prepayment must be partial. With a remainder of 1000.00, entering 1000.00 is
            // rejected and 999.99 is accepted.
            if(typePay == TypePay.PREPAY && sumForPay >= sumToPay) {
                Utils.showError(getString(R.string.res_checkout_sum_error_very_big_for_prepay))
                return@setOnClickListener
            }
            // The keyboard is hidden only when doPay returns without throwing.
            try {
                doPay(sumForPay)
                Utils.hideKeyboard(parentActivity)
            } catch (e: Exception) {
                Utils.showError(e)
            }
        }
    }

    /**
     * setTotalGettingSum must run before the CARD branch reads the hidden fields, because it fills
     * them.
     */
    private fun setUI() {
        setTotalSum()
        setTotalReceivedSum()
        setTotalGettingSum()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        // Stores the terminal session object under the key "PayUtils" so it goes into the saved
        // state.
        savedInstanceState!!.putParcelable("PayUtils", payUtils)
        super.onSaveInstanceState(savedInstanceState)
    }

    /********************************************************************/
    /*              --- Visualisation && Navigation ---                 */
    /********************************************************************/

    /**
     * Вывод сумму к оплате.
     */
    private fun setTotalSum() {
        // The first two parts of the parsed remainder fill the two placeholders of the format
        // string.
        val countWithCurrency = Utils.getParsedCurrency(activity!!.order!!.sumToPay - activity!!.order!!.receivedSum)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsCardSumToPay).text = getString(R.string.res_checkout_sum_to_pay_value,
            countWithCurrency[0],
            countWithCurrency[1])
    }

    private fun setTotalReceivedSum() {
        val countWithCurrency = Utils.getParsedCurrency(activity!!.order!!.receivedSum)
        requireView().findViewById<TextView>(R.id.tvOrderCheckoutPaymentsReceivedSum).text = getString(R.string.res_checkout_sum_to_pay_value,
            countWithCurrency[0],
            countWithCurrency[1])
    }

    private fun setTotalGettingSum() {
        val countWithCurrency = Utils.getParsedCurrency(activity!!.order!!.sumToPay - activity!!.order!!.receivedSum)
        // If parsing yields fewer than two parts, the fields fall back to "0" and "00".
        if (countWithCurrency.size >= 2) {
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText(countWithCurrency[0])
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumCop).setText((countWithCurrency[1]))
        } else {
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText("0")
            requireView().findViewById<TextInputEditText>(R.id.teOrderCheckoutPaymentsGettingSumCop).setText("00")
        }
    }


    /********************************************************************/
    /*                          --- Do ---                              */
    /********************************************************************/


    private fun doPay(sum: Double) {

        // Only these terminal types run a real terminal session. Any other setting skips the
        // terminal and records the entered sum at once, with no purchase information.
        val isTerminalIdEmpty = (Settings.PAY_TERMINAL == TypePayTerminal.INGENICO_ICMP
            || Settings.PAY_TERMINAL == TypePayTerminal.CAN2
            || Settings.PAY_TERMINAL == TypePayTerminal.PAX_D200
            || Settings.PAY_TERMINAL == TypePayTerminal.ATOL60F
            || Settings.PAY_TERMINAL == TypePayTerminal.INPAS_PAX
            || Settings.PAY_TERMINAL == TypePayTerminal.TAP_ON_PHONE
            || Settings.PAY_TERMINAL == TypePayTerminal.TAP_2_GO)

        if (!isTerminalIdEmpty) {
            launch {
                // The SlipData here is not null, so printSlip follows the save.
                savePayInfoCoroutine(SlipData(sum = sum.toString()), null)
            }
            return
        }

        try {
            // The returned session object is kept in payUtils so that onSaveInstanceState can
            // store it.
            payUtils = PayUtils.doPay(this.parentActivity, activity!!.order, sum, activity!!.order!!.number, object : OnPayTerminalListener {
                override fun onPayTerminalPurchaseSuccess(slipData: SlipData?, mPurchaseInformation: PurchaseInformation?) {
                    try {
                        // A Pax terminal reports the amount in kopecks, so it goes to
                        // savePayAzure, which divides by 100. Other terminals use the sum as it
                        // arrives.
                        if (DM_PAY_TERMINAL.getCurrentPayTerminal() is PaxPayTerminal) {
                            savePayInfoAzure(slipData, mPurchaseInformation)
                        } else {
                            launch {
                                savePayInfoCoroutine(slipData, mPurchaseInformation)
                            }
                        }
                    } catch (e: Exception) {
                        Utils.showError(e)
                    }
                }

                // A disconnect only closes the wait dialog. No error is shown.
                override fun onPayTerminalDisconnected() {
                    //TODO: Доработать вывод ошибок.
                    hideWaitDialog()
                }

                override fun onPayTerminalError(mError: String?) {
                    // Terminal errors are shown as a dialog on the parent activity.
                    Utils.showDialog(this@SellerFragmentOrderCheckoutPaymentCard.parentActivity, mError)
                }

                override fun onPayTerminalConnected() {
                    // The wait dialog stays open from connection until a later callback closes it.
                    showWaitDialog(getString(R.string.res_checkout_save_pay_info))
                }

                override fun onPayTerminalStatusUpdated(mStatus: String) {
                    // Статус терминала не выводится.
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showDialog(this.parentActivity, e.message)
        }
    }

    /**
     * The base-class entry point for a Pax purchase follows the same save-and-restart path.
     */
    override fun paxPurchaseSuccess(slipData: SlipData, purchaseInformation: PurchaseInformation) {
        savePayInfoAzure(slipData, purchaseInformation)
    }

    /**
     * Сохранить информацию об оплате через Пакс и при успехе перезапустить текущую активность.
     */
    fun savePayInfoAzure(slipData: SlipData?, mPurchaseInformation: PurchaseInformation?) {
        // After a successful save, the current activity is reopened with the order's serverID and
        // the "RestartActivity" flag. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance
        // forward instead of stacking a new one.
        launch {
            if (isCoroutineCanceled) return@launch
            val success = savePayAzure(slipData, mPurchaseInformation)
            if (success) {
                paymentIsUpdated = true
                val intent = Intent(Core.context, Core.currentActivity!!.javaClass)
                intent.putExtra(Core.INTENT_ORDER_ROW_ID, activity!!.order!!.serverID)
                intent.putExtra("RestartActivity", true)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                Core.currentActivity?.startActivity(intent)

            }
        }
    }

    /**
     * Сохранить информацию об оплате.
     */
    private fun savePayInfoCoroutine(slipData: SlipData?, mPurchaseInformation: PurchaseInformation?) {
        // savePayInfo runs in the launched coroutine's own context, with no dispatcher switch.
        // After saving, a present slip is printed. Without one, the checkout goes straight to the
        // next page.
        launch {
            savePayInfo(slipData, mPurchaseInformation)

            // Если можно печатать чек.
            if (slipData != null) {
                printSlip(slipData)
            } else {
                getOnCheckoutPageListener().setNextPage()
            }
        }
    }

    private fun savePayInfo(slipData: SlipData?, mPurchaseInformation: PurchaseInformation?) {
        // The waiting dialog carries a cancel label and the tag "DoPayDialog".
        showWaiting(null, getString(R.string.res_state_paying), getString(R.string.res_cancel), "DoPayDialog")
        val orderPayment = OrderPayment()

        orderPayment.value = slipData?.sum?.toDouble() ?: 0.0
        // Both save paths write the same typePay code for this payment.
        orderPayment.typePay = 1
        orderPayment.purchaseInformation = mPurchaseInformation

        orderPayment.docID = activity!!.order!!.innerID

        // A failed insert throws, so receivedSum is not changed and no sync entry is queued.
        if (!interactor.insertOrderPaymentInDB(orderPayment))
            throw Exception(getString(R.string.res_checkout_save_pay_info_error))

        // The sync entry points to the last autoincrement id of the OrderPayments table. It is
        // correct only while the insert above is the latest row written to that table.
        if (!Settings.USE_DEMO_DB) {
            interactor.insertSyncStack(SQLiteDB.TABLE_OrderPayments,
                DMEnums.SyncStackOperations.INSERT,
                "",
                SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderPayments))
        }

        // Помечаем документ оплаченным.
        activity!!.order!!.receivedSum = BigDecimal(activity!!.order!!.receivedSum)
            .add(BigDecimal(orderPayment.value.toString()))
            .setScale(2, RoundingMode.HALF_UP)
            .toDouble()
        // BigDecimal keeps the sum to two places with HALF_UP rounding. Example: 500.00 + 499.99 =
        // 999.99 against sumToPay 1000.00 passes false. Adding 500.00 instead reaches 1000.00 and
        // passes true.
        setToNextStep(activity!!.order!!.receivedSum >= activity!!.order!!.sumToPay)

    }

    private suspend fun savePayAzure(slipData: SlipData?, mPurchaseInformation: PurchaseInformation?): Boolean = withContext(Dispatchers.IO) {
        // Example: a slip sum of "150000" kopecks is stored as 1500.0. A null slip or sum stores
        // 0.0.
        val orderPayment = OrderPayment()

        // Сумма от Пакса приходит в копейках.
        orderPayment.value = slipData?.sum?.toDouble()?.div(100) ?: 0.0
        orderPayment.typePay = 1
        orderPayment.purchaseInformation = mPurchaseInformation

        orderPayment.docID = activity!!.order!!.innerID

        if (!interactor.insertOrderPaymentInDB(orderPayment))
            // This throw ends the coroutine before receivedSum changes.
            throw Exception(getString(R.string.res_checkout_save_pay_info_error))

        if (!Settings.USE_DEMO_DB) {
            // The sync-stack step is the same as in savePayInfo, and is also skipped for the demo
            // database.
            interactor.insertSyncStack(SQLiteDB.TABLE_OrderPayments,
                DMEnums.SyncStackOperations.INSERT,
                "",
                SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderPayments))
        }

        // Помечаем документ оплаченным.
        activity!!.order!!.receivedSum = BigDecimal(activity!!.order!!.receivedSum)
            .add(BigDecimal(orderPayment.value.toString()))
            .setScale(2, RoundingMode.HALF_UP)
            .toDouble()
        // The function returns true or throws, so a successful insert always leads to the restart
        // in savePayInfoAzure.
        setToNextStep(activity!!.order!!.sumToPay <= activity!!.order!!.receivedSum)
        true
    }
}
