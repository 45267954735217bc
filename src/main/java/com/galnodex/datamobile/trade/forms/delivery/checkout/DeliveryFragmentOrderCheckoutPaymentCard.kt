/*
 * Card payment step of the delivery checkout. It works out how much may still be paid, prefills
 * the amount fields and checks the entered sum. It then sends the sum to the configured pay
 * terminal, or saves it at once when the terminal setting is EMULATOR or NONE. Every success path
 * ends in savePayInfo, which writes a DeliveryPayment through DeliveryCheckoutInteractor, queues
 * it for sync unless the demo DB is used, and adds the amount to the shared
 * activity.delivery.receivedSum. For a PaxPayTerminal the current activity is then reopened;
 * otherwise the slip is printed, or the next page opens when there is no slip.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkout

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
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutPaymentCardFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryCheckoutInteractor

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class DeliveryFragmentOrderCheckoutPaymentCard : BaseCheckoutPaymentCardFragment<ActivityDeliveryOrder, Delivery>() {

    /**
     * Upper limit for a single payment, set in onViewCreated; the order total itself is kept in
     * sumOfOrder.
     */
    private var sumToPay: Double = 0.0
    private var sumOfOrder: Double = 0.0

    // Delivery Interactor
    private val interactor: DeliveryCheckoutInteractor = DeliveryCheckoutInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout_page_payment_card)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The next button is switched off on entry; moving on to the next step happens only
        // through savePayInfo after a payment is saved.
        onCheckoutPageListener.enableNextButton(false)

        sumOfOrder = Utils.getFormattedCurrency(activity.delivery!!.sumToPay)
        val typePay = activity.delivery!!.typePay
        // For MIX, PREPAY, POSTPAY and OTHER_FORM the limit is the order sum minus the received
        // sum, otherwise minus the prepaid sum; e.g. an order of 1000.00 with receivedSum 400.00
        // under MIX gives 600.00.
        sumToPay = if (typePay == DMEnums.TypePay.MIX || typePay == DMEnums.TypePay.PREPAY || typePay == DMEnums.TypePay.POSTPAY || typePay == DMEnums.TypePay.OTHER_FORM)
            Utils.getFormattedCurrency(sumOfOrder - activity.delivery!!.receivedSum) else Utils.getFormattedCurrency(sumOfOrder - activity.delivery!!.prepayedSum)

        val rubCop = Utils.getParsedCurrency(activity.delivery!!.sumToPay)
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsCardSumToPay).text =
            getString(R.string.res_checkout_sum_to_pay_value, rubCop[0], rubCop[1])
        setUI()

        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutPaymentsDoPay).setOnClickListener {
            // For these pay types, CARD included, the amount is the rub and cop fields joined into
            // one number; for any other type the whole remaining sumToPay is charged and the
            // fields are ignored.
            val mSum: Double = if (typePay == DMEnums.TypePay.MIX || typePay == DMEnums.TypePay.PREPAY
                || typePay == DMEnums.TypePay.POSTPAY || typePay == DMEnums.TypePay.OTHER_FORM || typePay == DMEnums.TypePay.CARD) {
                Utils.getJoinedSumFromString(
                    requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).text.toString()
                )
            } else {
                sumToPay
            }
            // With sumToPay 600.00, entering 0 gives the zero error, 700.00 gives the too-big
            // error, and anything from 0.01 to 600.00 goes on to doPay.
            if (mSum <= 0) {
                Utils.showError(getString(R.string.res_checkout_sum_error_zero))
                return@setOnClickListener
            } else if (mSum > sumToPay) {
                Utils.showError(getString(R.string.res_checkout_sum_error_very_big))
                return@setOnClickListener
            }
            // Exceptions from doPay are shown as errors here, including those thrown by
            // savePayInfo when saving fails on the EMULATOR or NONE path.
            try {
                doPay(mSum)
            } catch (e: Exception) {
                Utils.showError(e)
            }
            Utils.hideKeyboard(this.parentActivity)
        }
    }

    private fun setUI() {
        setTotalSum()
        setTotalReceivedSum()
        setTotalGettingSum()
    }

    private fun setTotalSum() {
        val rubCop = Utils.getParsedCurrency(activity.delivery!!.sumToPay)
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsCardSumToPay).text =
            getString(R.string.res_checkout_sum_to_pay_value, rubCop[0], rubCop[1])
    }

    private fun setTotalReceivedSum() {
        val rubCop = Utils.getParsedCurrency(activity.delivery!!.receivedSum)
        requireView().findViewById<TextView>(R.id.tvDeliveryCheckoutPaymentsReceivedSum).text =
            getString(R.string.res_checkout_sum_to_pay_value, rubCop[0], rubCop[1])
    }

    private fun setTotalGettingSum() {
        // The prefill is sumToPay minus receivedSum whatever the typePay is; when the parsed value
        // has fewer than two parts the fields fall back to 0 and 00.
        val gettingSum = activity.delivery!!.sumToPay - activity.delivery!!.receivedSum
        val rubCop = Utils.getParsedCurrency(gettingSum)

        if (rubCop.size >= 2) {
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).setText(rubCop[0])
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).setText(rubCop[1])
        } else {
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumRub).setText("0")
            requireView().findViewById<TextInputEditText>(R.id.teDeliveryCheckoutPaymentsGettingSumCop).setText("00")
        }
    }

    /**
     * Base-class hook for a finished purchase; it takes the same saving path as the terminal
     * listener in doPay.
     */
    override fun paxPurchaseSuccess(slipData: SlipData, purchaseInformation: PurchaseInformation) {
        savePayInfo(
            slipData, purchaseInformation
        )
    }

    fun doPay(mSum: Double) {
        // EMULATOR and NONE skip the terminal: the sum is wrapped in a SlipData as its plain
        // Double text, e.g. 600.0 becomes "600.0", and saved at once without purchase information.
        if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.EMULATOR ||
            Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.NONE
        ) {
            // Тестовый просто возвращает покупку
            val testSlipData = SlipData(sum = mSum.toString())
            savePayInfo(testSlipData, null)
            return
        }
        try {
            FiscalPrintService.setTypePay(DMEnums.TypePay.CARD)
            // Only TAP_2_GO gets a running number in the purchase label: with two payments already
            // received on the delivery, the label is the delivery number followed by " #3".
            val plusNum = if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_2_GO)
                String.format(" #%d", getPaymentsNum() + 1) else ""
            // The object returned by PayUtils.doPay is kept through setPayUtils. The listener
            // shows a wait dialog while connected and hides it on disconnect. It shows terminal
            // errors in a dialog and ignores status updates.
            setPayUtils(PayUtils.doPay(parentActivity, activity.delivery, mSum, activity.delivery?.number + plusNum,
                object : OnPayTerminalListener {
                    override fun onPayTerminalConnected() { showWaitDialog(getString(R.string.res_checkout_save_pay_info)) }
                    override fun onPayTerminalDisconnected() { hideWaitDialog() }
                    override fun onPayTerminalPurchaseSuccess(slipData: SlipData?, mPurchaseInformation: PurchaseInformation?) {
                        savePayInfo(slipData, mPurchaseInformation)
                    }
                    override fun onPayTerminalError(mError: String) { Utils.showDialog(parentActivity, mError) }
                    override fun onPayTerminalStatusUpdated(mStatus: String) { }
                }))
        } catch (e: Exception) {
            // Failures while starting the terminal end here as a dialog and are not rethrown, so
            // the click handler's catch never sees them.
            e.printStackTrace()
            Utils.showDialog(parentActivity, e.message)
        }
    }

    /**
     * Number of payments the interactor reports as received for the current delivery; used only
     * for the TAP_2_GO label.
     */
    fun getPaymentsNum(): Int {
        return interactor.getDeliveryReceivedPayments(activity.delivery!!).size
    }

    fun savePayInfo(slipData: SlipData?, purchaseInformation: PurchaseInformation?) {
        // The branch depends on the terminal object that DM_PAY_TERMINAL currently holds, not on
        // the Settings.PAY_TERMINAL value checked in doPay.
        if (DM_PAY_TERMINAL.getCurrentPayTerminal() is PaxPayTerminal) {
            // Особый случай для Пакса: после сохранения платежа открываем активити заново,
            // через INTENT_ORDER_ROW_ID передаём, какой документ открыть.
            runBlocking {
                // savePayAzure returns true on success, so false means saving failed and the
                // exception is thrown back to whoever called savePayInfo.
                val errorOccurredStatus = savePayAzure(slipData, purchaseInformation)
                if (!errorOccurredStatus) {
                    throw Exception(getString(R.string.res_checkout_save_pay_info_error))
                } else {
                    setPaymentIsUpdated(true)
                    // The intent targets the class of the activity now on screen. REORDER_TO_FRONT
                    // brings an existing instance forward instead of stacking a new one.
                    val intent = Intent(Core.context, Core.currentActivity!!::class.java).apply {
                        putExtra(Core.INTENT_ORDER_ROW_ID, activity.delivery!!.serverID)
                        putExtra("RestartActivity", true)
                        flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    }
                    Core.currentActivity?.startActivity(intent)
                }
            }
        } else {
            // Обычные настройки - проводя платёж мы сохраняем информацию в локальную БД и только если всё успешно - переходим далее.
            runBlocking {
                // The save runs on the IO dispatcher while runBlocking keeps the calling thread
                // waiting, so the page change or slip printing below starts only after the row is
                // written.
                val errorOccurredStatus = withContext(Dispatchers.IO) {
                    savePayInfoCoroutine(slipData, purchaseInformation)
                }
                if (!errorOccurredStatus) {
                    throw Exception(getString(R.string.res_checkout_save_pay_info_error))
                } else {
                    if (slipData == null) { // Без слипа печатать нечего - переходим на следующую страницу.
                        onCheckoutPageListener.setNextPage()
                        return@runBlocking
                    }
                    printSlip(slipData)
                }
            }
        }
    }

    /** Отдельно обрабатываем PAX: сохраняем платёж и только при успехе
     * помечаем оплату обновлённой и переходим к следующему шагу. **/
    private suspend fun savePayAzure(slipData: SlipData?, mPurchaseInformation: PurchaseInformation?): Boolean = withContext(Dispatchers.IO) {
        // Any exception is reported and turned into false, so setPaymentIsUpdated and
        // setToNextStep run only after saveDeliveryInfo has finished without error.
        try {
            saveDeliveryInfo(slipData, mPurchaseInformation)
            setPaymentIsUpdated(true) // фиксирую
            setToNextStep(true)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return@withContext false
        }

        return@withContext true
    }

    private fun saveDeliveryInfo(slipData: SlipData?, purchaseInformation: PurchaseInformation?) {
        // Builds a card payment (typePay 1, not prepaid) bound to the delivery's serverID; a null
        // slip or null sum gives the value 0.0.
        val deliveryPayment = DeliveryPayment()
        deliveryPayment.value = slipData?.sum?.toDouble()?.div(100) ?: 0.0 // Ответ у Pax приходит как число, в котором отсутствует запятая. То есть вот это: 22900
        deliveryPayment.typePay = 1
        deliveryPayment.prepayed = false
        deliveryPayment.purchaseInformation = purchaseInformation
        deliveryPayment.docID = activity.delivery!!.serverID

        // The insert and its sync entry are skipped when the interactor reports the payment
        // already exists. insertSyncStack must come straight after the insert because it reads the
        // table's last autoincrement ID.
        if (!interactor.deliveryCheckPaymentExist(deliveryPayment)) {
            interactor.deliveryPaymentInsertInDB(deliveryPayment)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_DeliveryPayments,
                    DMEnums.SyncStackOperations.INSERT,
                    "", SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryPayments)
                )
            }
        }

        // Если платёж прошёл успешно и платёж принят - есть необходимость записать в doc время когда документ был взят в работу!
        interactor.setDeliveryStartedAtIfNeeded(activity.delivery!!)

        // The amount is added whether or not a row was inserted; a slip sum of 22900 with
        // receivedSum 100.00 leaves receivedSum at 329.00.
        activity.delivery!!.receivedSum += deliveryPayment.value
    }

    /**
     * Writes the same record as saveDeliveryInfo, except that the slip sum is used as it is,
     * without division by 100, and a missing delivery gives docID 0. Any exception is reported and
     * turned into false instead of being thrown.
     */
    fun savePayInfoCoroutine(slipData: SlipData?, purchaseInformation: PurchaseInformation?): Boolean {
        try {
            val deliveryPayment = DeliveryPayment()
            deliveryPayment.value = slipData?.sum?.toDouble() ?: 0.0
            deliveryPayment.typePay = 1
            deliveryPayment.prepayed = false
            deliveryPayment.purchaseInformation = purchaseInformation
            deliveryPayment.docID = activity.delivery?.serverID ?: 0
            if (!interactor.deliveryCheckPaymentExist(deliveryPayment)) {
                interactor.deliveryPaymentInsertInDB(deliveryPayment)
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_DeliveryPayments,
                        DMEnums.SyncStackOperations.INSERT,
                        "", SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryPayments)
                    )
                }
            }
            // Если платёж прошёл успешно и платёж принят - есть необходимость записать в doc время когда документ был взят в работу!
            interactor.setDeliveryStartedAtIfNeeded(activity.delivery!!)
            // receivedSum is added through BigDecimal and rounded half-up to two places: 100.0
            // plus a value of 50.005 gives 150.01.
            activity.delivery!!.receivedSum = BigDecimal(activity.delivery!!.receivedSum).add(BigDecimal(deliveryPayment.value.toString())).setScale(2, RoundingMode.HALF_UP).toDouble()
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return false
        }
    }

}
