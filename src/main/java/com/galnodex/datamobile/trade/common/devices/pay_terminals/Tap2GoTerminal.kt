/*
 * Runs card payments and refunds through the PaymentController SDK in SOFTPOS mode and turns each
 * result into a printable slip for the pay-terminal listener. The flow is initialization, then
 * connectWithPay, which authenticates on a background thread and calls doPurchase. doPurchase
 * builds the PaymentContext, picks an acquirer and calls enable, which registers this object as
 * the controller's listener. The SDK then calls back: INIT_SUCCESSFULLY in onReaderEvent triggers
 * startPay, which starts a payment or a return depending on typePurchase, and onFinished or
 * onError report the outcome. Account data from auth, the current PaymentContext and the last
 * purchase information are kept in fields that these callbacks share, and most failure paths end
 * in disconnect.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.forms.common.PayDataAdjustDialog

import ibox.pro.sdk.external.PaymentContext
import ibox.pro.sdk.external.PaymentController
import ibox.pro.sdk.external.PaymentControllerListener
import ibox.pro.sdk.external.PaymentException
import ibox.pro.sdk.external.PaymentResultContext
import ibox.pro.sdk.external.ReversePaymentContext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Hashtable
import kotlin.math.max

/**
 * Adapter between BasePayTerminal and the SDK's listener interface. One instance holds the state
 * of one payment session, and many listener callbacks are left empty because this flow does not
 * use them.
 */
class Tap2GoTerminal : BasePayTerminal() , PaymentControllerListener
{
    // Account details copied from the auth response in connectWithPay. onFinished prints bank,
    // phone and site on the slip and dereferences them with !!, so a slip can only be built after
    // a successful auth.
    var mBankName: String? = null
    var mClientName: String? = null
    var mClientLegalName: String? = null
    var mClientPhone: String? = null
    var mClientWeb: String? = null
    // Acquirers per payment method from the auth response. In each inner map the key becomes
    // PaymentContext.acquirerCode and the value is the label shown in the chooser dialog.
    var mAcquirersByMethods: HashMap<PaymentController.PaymentMethod, Map<String, String>>? = null
    // Context passed to initialization. It is used for SDK calls, dialogs and toasts, and
    // onSelectApplication casts it to DMBaseFragmentActivity.
    var mContext: Context? = null
    // Context built by doPurchase. startPay reads it for the payment and, for a refund, for its
    // acquirerCode, so doPurchase must run first.
    var mPaymentContext: PaymentContext? = null

    override fun initialization(context: Context) {
        try
        {
            mContext = context

            // onCreate comes before initPaymentSession and before every later controller call.
            // Failures are reported to the listener instead of being thrown.
            PaymentController.getInstance().onCreate(mContext, null)
            PaymentController.getInstance().initPaymentSession()
        }
        catch (e: Exception)
        {
            e.printStackTrace()

            onPayTerminalListener?.onPayTerminalError(e.message)
        }
    }

    // Returns false at once, and the outcome arrives later through onPayTerminalListener. auth is
    // called synchronously here, so the whole sequence runs on a new thread.
    override fun connectWithPay(): Boolean {
        Thread {
            try
            {
                // Reader settings and credentials are set before auth is called.
                PaymentController.getInstance().setSingleStepEMV(true)
                PaymentController.getInstance().setReaderType(mContext, PaymentController.ReaderType.SOFTPOS, null)
                PaymentController.getInstance().setCredentials(Settings.TAP2GO_LOGIN, Settings.TAP2GO_PASSWORD)

                val authResponse = PaymentController.getInstance().auth(mContext)

                // A null response and an invalid one map to different messages. Either is thrown
                // into the catch below and reaches the listener as onPayTerminalError.
                if (authResponse == null)
                {
                    throw Exception(Utils.getResourcesString(R.string.can2_error_connect_to_terminal))
                }
                else if (!authResponse.isValid)
                {
                    throw Exception(Utils.getResourcesString(R.string.can2_error_incorrect_sign_data))
                }

                mBankName = authResponse.account.bankName
                mClientName = authResponse.account.clientName
                mClientLegalName = authResponse.account.clientLegalName
                mClientPhone = authResponse.account.clientPhone
                mClientWeb = authResponse.account.clientWeb
                mAcquirersByMethods = authResponse.account.acquirersByMethods

                // The formatted text becomes the payment description that is passed on to
                // doPurchase.
                val description =
                    String.format(Utils.getResourcesString(R.string.can2_payment_by_doc_mask), numberTitle)

                doPurchase(sum, description, null, null)
            }
            catch (e: Exception)
            {
                e.printStackTrace()

                onPayTerminalListener?.onPayTerminalError(e.message)
            }
        }.start()
        return false
    }

    // Builds a card payment in rubles and chooses the acquirer before enabling the reader; the
    // email and phone arguments are not used here. Every path that picks an acquirer, or finds
    // none to pick, ends in enable(). Any exception goes to the listener, and the return value is
    // always false.
    override fun doPurchase(mSum: Double, mDescribe: String?, mEmail: String?, mPhone: String?): Boolean
    {
        try
        {
            val context = PaymentContext().apply {
                method = PaymentController.PaymentMethod.CARD
                amount = mSum
                description = mDescribe
                currency = PaymentController.Currency.RUB
            }

            mPaymentContext = context

            // acquirerCode is set only when the auth response lists acquirers for CARD. Otherwise
            // the context keeps its default and enable() runs directly.
            if (mAcquirersByMethods != null
                && mAcquirersByMethods!!.containsKey(context.method))
            {
                val entrySet = mAcquirersByMethods!![mPaymentContext!!.method]?.entries

                if (entrySet != null && entrySet.isNotEmpty())
                {
                    val arrayEntries = entrySet.toTypedArray()

                    if (arrayEntries.size == 1) // единственное значение, менять не нужно
                    {
                        mPaymentContext!!.acquirerCode = arrayEntries[0].key
                        enable()
                    }
                    else
                    {
                        // keyValues holds the labels, and arrayEntries iterates the same set in
                        // the same order. A tap on row i therefore maps back to
                        // arrayEntries[i].key. For example, with two acquirers, tapping the second
                        // row sets acquirerCode to the second key.
                        val keyValues = entrySet.map { it.value }.toTypedArray()

                        // Posted to the main looper because this method is reached from the
                        // background thread in connectWithPay. With several acquirers, enable()
                        // runs only after the user taps a choice.
                        Handler(Looper.getMainLooper()).post {
                            AlertDialog.Builder(mContext)
                                .setSingleChoiceItems(keyValues, 0) { di: DialogInterface, i: Int ->
                                    mPaymentContext!!.acquirerCode = arrayEntries[i].key
                                    di.dismiss()

                                    enable()
                                }
                                .create()
                                .show()
                        }
                    }
                }
                else
                    enable()
            }
            else
                enable()
        }
        catch (e: Exception)
        {
            e.printStackTrace()

            onPayTerminalListener?.onPayTerminalError(e.message)
        }

        return false
    }

    // Inside with, enable() resolves to the controller's own enable and not to this method, so
    // there is no recursion. The listener is set first so that the reader events which follow
    // reach this object.
    fun enable()
    {
        with(PaymentController.getInstance())
        {
            setPaymentControllerListener(this@Tap2GoTerminal)
            enable()
        }
    }

    // Runs once the reader reports INIT_SUCCESSFULLY. PURCHASE starts the payment from
    // mPaymentContext, PURCHASE_REFUND builds a return for the full sum, and any other type does
    // nothing.
    fun startPay() {
        try
        {
            val type = typePurchase

            LogManager.writeLogIfNeed(
                LogTag.TAP_2_GO,
                "startPay: type=${type?.name}, amount=${mPaymentContext?.amount}, desc='${mPaymentContext?.description}'")

            when (type)
            {
                DMEnums.TypePurchase.PURCHASE ->
                {
                    PaymentController.getInstance().startPayment(mContext, mPaymentContext)
                }

                DMEnums.TypePurchase.PURCHASE_REFUND ->
                {
                    // A receipt address is sent only for the matching notification type. For
                    // example, SMS with a phone set gives that phone and an empty email; every
                    // other case gives empty strings.
                    val email =
                        if (clientNotificationType == DMEnums.ClientNotificationType.EMAIL && !Utils.nullOrEmpty(email))
                        email
                        else ""

                    val phone =
                        if (clientNotificationType == DMEnums.ClientNotificationType.SMS && !Utils.nullOrEmpty(phone))
                        phone
                        else ""

                    // В возврате проверим RRN код для поиска транзакции

                    val transactionId = if (!numberRRN.isNullOrEmpty()) {
                        LogManager.writeLogIfNeed(LogTag.TAP_2_GO, "reversePayment: get transactionId by RRN=${numberRRN}")
                        // If the RRN lookup finds no transaction, the id saved in
                        // purchaseInformation is used instead. Without an RRN, that id is used
                        // directly.
                        getTransactionIdByRrn(numberRRN) ?: purchaseInformation.transactionID
                    } else {
                        purchaseInformation.transactionID
                    }

                    val reversePaymentContext = ReversePaymentContext().apply {
                        setTransactionID(transactionId)
                        action = PaymentController.ReverseAction.RETURN
                        returnAmount = sum
                        currency = PaymentController.Currency.RUB
                        auxData = null
                        receiptPhone = phone
                        receiptEmail = email
                        // Taken from the purchase context, so the return goes to the acquirer
                        // chosen in doPurchase.
                        acquirerCode = mPaymentContext!!.acquirerCode
                    }

                    LogManager.writeLogIfNeed(LogTag.TAP_2_GO, "reversePayment: transactionID=${reversePaymentContext.transactionID}")

                    PaymentController.getInstance().reversePayment(mContext, reversePaymentContext)

                    return
                }

                else -> {}
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()

            // Reported through onError, so the session is disconnected after the error is
            // reported.
            onError(error = null, errorMessage = e.message, extErrorCode = 0)
        }
    }

    // Asks the controller for transactions matching the RRN and takes the id of the first one. It
    // returns null when the response or its list is null, or when the list is empty.
    private fun getTransactionIdByRrn(rrn: String?): String?
    {
        return PaymentController.getInstance()
            .getTransactionByRRN(mContext, rrn)?.transactions?.firstOrNull()?.id
    }

    // Disables the reader, then releases the controller. Errors are only printed, and the result
    // is always false.
    override fun disconnect(): Boolean
    {
        try
        {
            PaymentController.getInstance().disable()
            PaymentController.getInstance().onDestroy()
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

        return false
    }

    // Only updates the status text; the final result arrives in onFinished or onError.
    override fun onTransactionStarted(transactionID: String?)
    {
        LogManager.writeLogIfNeed(LogTag.TAP_2_GO, "onTransactionStarted: transactionId=$transactionID")

        onPayTerminalListener?.onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.can2_payment_dlg_started))
    }

    companion object
    {
        // Slip line width in characters, used by appendKeyValue.
        private const val TAPE_WIDTH = 30
    }

    // Starts a new line, then pads with spaces after the key so that the value ends at column
    // TAPE_WIDTH. Example: key 'Банк: ' (6 chars) and a 10-char value give tabSize 20, so 14
    // spaces are added and the line is 30 chars. If key and value together reach 30 or more, no
    // padding is added and the line runs longer.
    private fun StringBuilder.appendKeyValue(key: String, value: String)
    {
        append("\n")
        append(key)

        var tabSize = TAPE_WIDTH - value.length

        for (i in key.length until tabSize)
            append(' ')

        append(value)
    }

    // Builds the slip text and SlipData from the finished transaction, and stores card and id in
    // mPurchaseInformation for later refunds. With a null result the SlipData stays empty, but the
    // flow below still runs, so the dialog or listener receives it.
    override fun onFinished(result: PaymentResultContext?)
    {
        val data = SlipData()

        if (result != null && result.transactionItem != null)
        {
            LogManager.writeLogIfNeed(LogTag.TAP_2_GO, "onFinished: transactionId=${result.transactionItem.id}")

            // Turns the masked PAN into a spaced form, e.g. '4111*1111' becomes '4111 **** 1111'.
            // The same text goes on the slip, into SlipData and into the purchase information.
            val maskedPan = result.transactionItem.card.panMasked.replace("*", " **** ")
            val buf = StringBuilder()
            buf.appendKeyValue("Банк: ", mBankName!!)
            buf.appendKeyValue("Телефон: ", mClientPhone!!)
            buf.appendKeyValue("Сайт: ", mClientWeb!!)
            buf.appendKeyValue("Дата: ", SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(result.transactionItem.date))
            buf.appendKeyValue("Терминал: ", result.transactionItem.terminalName)
            buf.appendKeyValue("Чек: ", result.transactionItem.invoice)
            buf.appendKeyValue("Карта: ", maskedPan)

            // Each returned EMV tag is printed as its own key-value line, between the card number
            // and the card holder.
            if (result.emvData != null) {
                for ((key, value) in result.emvData) {
                    buf.appendKeyValue("$key: ", value)
                }

            }

            buf.appendKeyValue("Владелец карты: ", result.transactionItem.cardholderName)
            buf.appendKeyValue("Операция: ", result.transactionItem.operation)
            buf.appendKeyValue("Итого: ", result.transactionItem.amount.toString())
            val id = result.transactionItem.id.toString()
            // The id is split after its 23rd character so it fits on two slip lines. The newlines
            // in the key separate it from the lines above.
            buf.appendKeyValue("\n\nID: ", id.substring(0, 23) + "\n" + id.substring(23))

            // The signature line takes precedence. The PIN note is printed only for chip input
            // when no signature is required.
            if (result.isRequiresSignature)
            {
                buf.append("\n\n")
                buf.append("\nПОДПИСЬ ____________________")
            }
            else if (result.transactionItem.inputType == PaymentController.PaymentInputType.CHIP)
            {
                buf.append("\nПОДТВЕРЖДЕНО ВВОДОМ PIN")
            }

            // Leaves blank lines after the last printed line of the slip.
            buf.append("\n\n\n\n\n")

            data.sum = result.transactionItem.amount.toString()
            data.typeDevice = SlipData.TypePayDevice.CAN2
            data.data = buf.toString()
            data.cardHolder = result.transactionItem.cardholderName
            data.cardNumber = maskedPan
            data.transactionID = result.transactionItem.id.toString()

            // Spaces are stripped from the holder name here, but not in SlipData.cardHolder.
            mPurchaseInformation = PurchaseInformation().apply {
                cardHolder = result.transactionItem.cardholderName.replace(" ", "")
                cardValue = maskedPan
                transactionID = result.transactionItem.id.toString()
            }
        }
        else
        {
            LogManager.writeLogIfNeed(LogTag.TAP_2_GO, "onFinished: result or transaction == null")

        }

        if (clientNotificationType != DMEnums.ClientNotificationType.NOT) // Диалог для ввода отчета
        {
            // The dialog receives this terminal, the transaction id, the refund flag, email, phone
            // and the slip data. The listener is not called directly on this path.
            val payDialog = PayDataAdjustDialog(
                mContext,
                this,
                result?.transactionItem?.id,
                typePurchase == DMEnums.TypePurchase.PURCHASE_REFUND,
                email,
                phone,
                data
            )
            payDialog.show()
        }
        else
            onPayTerminalListener?.onPayTerminalPurchaseSuccess(data, mPurchaseInformation)
    }

    // Maps the SDK error to a localized message, logs both, reports the message to the listener
    // and then always calls disconnect. A null error is a local exception routed here by startPay
    // or onReaderEvent, and its message is shown as is. SERVER_ERROR also shows the server text,
    // and unlisted errors get a generic EMV message.
    override fun onError(error: PaymentController.PaymentError?, errorMessage: String?,
                         extErrorCode: Int) {
        Log.i("iboxSDK", "onError: ${error.toString()}")

        val userMessage: String = when (error) {
            null -> errorMessage.toString()
            PaymentController.PaymentError.CONNECTION_ERROR -> Utils.getResourcesString(R.string.can2_error_no_response)
            PaymentController.PaymentError.EMV_NOT_ALLOWED -> Utils.getResourcesString(R.string.can2_emv_not_allowed)
            PaymentController.PaymentError.NFC_NOT_ALLOWED -> Utils.getResourcesString(R.string.can2_nfc_not_allowed)
            PaymentController.PaymentError.EMV_CANCEL -> Utils.getResourcesString(R.string.can2_emv_transaction_canceled)
            PaymentController.PaymentError.EMV_DECLINED -> Utils.getResourcesString(R.string.can2_emv_transaction_declined)
            PaymentController.PaymentError.EMV_TERMINATED -> Utils.getResourcesString(R.string.can2_emv_ntansactino_terminated)
            PaymentController.PaymentError.EMV_CARD_ERROR -> Utils.getResourcesString(R.string.can2_emv_card_error)
            PaymentController.PaymentError.EMV_DEVICE_ERROR -> Utils.getResourcesString(R.string.can2_emv_reader_error)
            PaymentController.PaymentError.EMV_CARD_BLOCKED -> Utils.getResourcesString(R.string.can2_emv_card_blocked)
            PaymentController.PaymentError.EMV_CARD_NOT_SUPPORTED -> Utils.getResourcesString(R.string.can2_emv_card_not_supported)
            PaymentController.PaymentError.NO_SUCH_TRANSACTION -> Utils.getResourcesString(R.string.can2_error_no_such_transaction)
            PaymentController.PaymentError.TRANSACTION_NULL_OR_EMPTY -> Utils.getResourcesString(R.string.can2_error_tr_null_or_empty)
            PaymentController.PaymentError.INVALID_INPUT_TYPE -> Utils.getResourcesString(R.string.can2_error_invalid_input_type)
            PaymentController.PaymentError.INVALID_AMOUNT -> Utils.getResourcesString(R.string.can2_error_invalid_amount)
            PaymentController.PaymentError.EXT_APP_FAILED -> Utils.getResourcesString(R.string.can2_error_ext_app_failed)
            PaymentController.PaymentError.SERVER_ERROR -> errorMessage ?: ""
            else -> Utils.getResourcesString(R.string.can2_emv_error)
        }

        val buf = StringBuilder()
        buf.append("error=${error?.name}")

        // When the shown text equals the raw one, as with SERVER_ERROR carrying text 'X', a single
        // message field is logged. Otherwise both are logged, e.g. CONNECTION_ERROR logs the raw
        // message next to the localized one.
        if (errorMessage == userMessage) {
            buf.append(", message='$userMessage'")
        } else {
            buf.append(", eventMessage='$errorMessage'")
            buf.append(", userMessage='$userMessage'")
        }

        buf.append(", extErrorCode=$extErrorCode")

        LogManager.writeError(LogTag.TAP_2_GO, buf.toString())
        onPayTerminalListener?.onPayTerminalError(userMessage)

        disconnect()
    }

    // Translates reader events into status text, errors or toasts. INIT_SUCCESSFULLY is where the
    // payment actually starts. DISCONNECTED, PAYMENT_CANCELED, INIT_FAILED and both timeouts end
    // the session, while BAD_SWIPE only reports an error and LOW_BATTERY only shows a toast.
    override fun onReaderEvent(event: PaymentController.ReaderEvent?, params: Map<String, String>?) {
        Log.i("iboxSDK", "onReaderEvent: $event")

        when (event) {
            PaymentController.ReaderEvent.CONNECTED, PaymentController.ReaderEvent.START_INIT -> {
                onPayTerminalListener?.onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.can2_reader_state_init))
            }

            PaymentController.ReaderEvent.INIT_SUCCESSFULLY -> {
                Log.i("iboxSDK", "readerInfo: $params")

                try {
                    startPay()
                } catch (e: PaymentException) {
                    e.printStackTrace()
                    onError(error = null, errorMessage = e.message, extErrorCode = 0)
                }
            }

            PaymentController.ReaderEvent.DISCONNECTED -> {
                onPayTerminalListener?.onPayTerminalError(Utils.getResourcesString(R.string.can2_reader_state_disconnected))
                disconnect()
            }

            PaymentController.ReaderEvent.WAITING_FOR_CARD ->
                onPayTerminalListener?.onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.can2_card_waiting))

            PaymentController.ReaderEvent.PAYMENT_CANCELED -> {
                onPayTerminalListener?.onPayTerminalError(Utils.getResourcesString(R.string.can2_payment_dlg_canceled))
                disconnect()
            }

            PaymentController.ReaderEvent.INIT_FAILED -> {
                onPayTerminalListener?.onPayTerminalError(Utils.getResourcesString(R.string.can2_reader_state_init_error))
                disconnect()
            }

            PaymentController.ReaderEvent.BAD_SWIPE -> {
                onPayTerminalListener?.onPayTerminalError(Utils.getResourcesString(R.string.can2_reader_bad_swipe))
            }

            PaymentController.ReaderEvent.LOW_BATTERY ->
                Toast.makeText(mContext, R.string.can2_reader_low_battery, Toast.LENGTH_LONG).show()

            PaymentController.ReaderEvent.CARD_TIMEOUT -> {
                Toast.makeText(mContext, R.string.can2_card_timeout, Toast.LENGTH_LONG).show()
                disconnect()
            }

            PaymentController.ReaderEvent.PIN_TIMEOUT -> {
                Toast.makeText(mContext, R.string.can2_pin_timeout, Toast.LENGTH_LONG).show()
                disconnect()
            }

            PaymentController.ReaderEvent.CARD_INFO_RECEIVED ->
                Toast.makeText(mContext, "Card info: $params", Toast.LENGTH_LONG).show()

            else -> {}
        }
    }

    // Called when several card applications are offered. It blocks the calling thread until the
    // user picks one, the dialog is dismissed, or 30 seconds pass, then returns the chosen index.
    override fun onSelectApplication(apps: List<String>?): Int {
        var selectedAppIndex = -1

        val dialogEventLocker = Object()
        val appNames: Array<String> = apps?.toTypedArray() ?: arrayOf<String>()
        // The dialog is not cancelable, so it closes only through a choice, the cancel button, or
        // the dismiss that follows the wait.
        val selectAppDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(mContext).setCancelable(false)
                .setTitle("Select application")
                .setNegativeButton(
                    Utils.getResourcesString(R.string.res_cancel)
                ) { _, _ -> selectedAppIndex = -1 }
                .setSingleChoiceItems(appNames, -1) { _, i: Int ->
                    synchronized(dialogEventLocker) {
                        // Writing the index and notifying under the same lock releases the wait
                        // below as soon as a row is tapped.
                        selectedAppIndex = i
                        dialogEventLocker.notifyAll()
                    }
                }
        var dlgSelectApp: AlertDialog? = null

        // Without a DMBaseFragmentActivity no dialog appears. The wait then runs to its timeout
        // and index 0 is returned.
        val activity = mContext as? DMBaseFragmentActivity
        activity?.runOnUiThread { // Диалог показываем только в UI-потоке Activity
            dlgSelectApp = selectAppDialogBuilder.create()
            // Dismissal also wakes the waiting thread. This covers the cancel button: it sets -1,
            // the dialog closes, and the wait ends.
            dlgSelectApp!!.setOnDismissListener {
                synchronized(
                    dialogEventLocker
                ) { dialogEventLocker.notifyAll() }
            }
            dlgSelectApp!!.show()
        }

        // останавливаем работу, пока не будет закрыт диалог
        synchronized(dialogEventLocker) {
            try {
                dialogEventLocker.wait(30 * 1000) // ждем максимум полминуты, иначе выходим
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        // Closes the dialog on the UI thread once the wait ends, whether by a tap, a dismissal or
        // the timeout.
        activity?.runOnUiThread {
            if (dlgSelectApp != null)
                dlgSelectApp!!.dismiss()
        }

        return max(selectedAppIndex, 0) // Если -1 -> 0
    }

    // Schedule and cancellation callbacks answer false, since this flow does not build payment
    // schedules.
    override fun onConfirmSchedule(steps: MutableList<MutableMap.MutableEntry<Date, Double>>?, totalAmount: Double): Boolean {
        return false
    }

    override fun onCancellationTimeout(): Boolean {
        return false
    }

    override fun onScheduleCreationFailed(error: PaymentController.PaymentError?, errorMessage: String?, extErrorCode: Int): Boolean {
        return false
    }

    override fun onBatteryState(percent: Double) {
    }

    // Configuration progress is shown as the card-waiting status; the percent itself is not
    // displayed.
    override fun onAutoConfigUpdate(percent: Double) {
        onPayTerminalListener?.onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.can2_card_waiting))
    }

    override fun onAutoConfigFinished(success: Boolean, config: String?, isDefault: Boolean) {
    }

    // Takes the first allowed input type, or NFC when the SDK passes no list.
    override fun onSelectInputType(allowedInputTypes: List<PaymentController.PaymentInputType>?): PaymentController.PaymentInputType? {
        return allowedInputTypes?.get(0) ?: PaymentController.PaymentInputType.NFC
    }

    // The remaining callbacks have no work to do in this flow and are left empty.
    override fun onSwitchedToCNP() {
    }

    override fun onReadMifareCard(data: Hashtable<String, String>?) {
    }

    override fun onReturnNFCApduResult(success: Boolean, result: String?, answerSize: Int) {
    }

    override fun onReturnPowerOnNFCResult(success: Boolean) {
    }

    override fun onReturnPowerOffNFCResult(success: Boolean) {
    }

    override fun onSearchMifareCard(data: Hashtable<String, String>?) {
    }

    override fun onOperateMifareCard(data: Hashtable<String, String>?) {
    }

    override fun onPinRequest() {
    }

    override fun onPinEntered() {
    }

    override fun onVerifyMifareCard(success: Boolean) {
    }

    override fun onFinishMifareCard(success: Boolean) {
    }

    override fun onWriteMifareCard(success: Boolean) {
    }

    override fun onTransferMifareData(data: String?) {
    }

}
