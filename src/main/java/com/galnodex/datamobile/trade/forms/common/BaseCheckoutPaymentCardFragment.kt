/*
 * Drives the card-payment step of checkout: it listens to fiscal print events, shows a spinner
 * while a card slip prints, and moves to the next page once slip printing ends. printSlip
 * registers this fragment as the print listener and sets the payment type to card, and onStop
 * removes the listener again. A failed slip print opens a yes/no dialog: yes prints the same slip
 * again, and no moves on. Separately, onResume carries out a postponed page move when subclasses
 * have set paymentIsUpdated and the current terminal is a Pax terminal. toNextStep picks whether
 * that move goes forward or back.
 */
package com.galnodex.datamobile.trade.forms.common

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.devices.pay_terminals.PaxPayTerminal
import com.galnodex.datamobile.trade.common.devices.pay_terminals.PayUtils
import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFiscalPrintListener
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.KKMData
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

@Suppress("LeakingThis", "PropertyName")
open class BaseCheckoutPaymentCardFragment<A : DMBaseDocActivity, D : BaseDocument> :
    BaseCheckoutFragment<A, D>(), OnFiscalPrintListener, CoroutineScope {

    /**
     * Runs on the main dispatcher under a SupervisorJob, so a failing child coroutine does not
     * cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * The JvmName renames keep the generated accessors from clashing on the JVM with the explicit
     * setPaymentIsUpdated function and the isPaymentIsUpdated property.
     */
    protected var paymentIsUpdated = false
        @JvmName("paymentIsUpdatedValue") get
        @JvmName("paymentIsUpdatedValue") set
    /**
     * A second property over the same flag, so writing either name changes what onResume reads.
     */
    protected var isPaymentIsUpdated: Boolean
        get() = paymentIsUpdated
        @JvmName("isPaymentIsUpdatedValue") set(value) { paymentIsUpdated = value }
    protected fun setPaymentIsUpdated(value: Boolean) { paymentIsUpdated = value }
    /**
     * Read only in onResume: true moves to the next page, false to the previous one, and it is
     * reset to false after use.
     */
    protected var toNextStep = false
        @JvmName("toNextStepValue") set
    protected fun setToNextStep(value: Boolean) { toNextStep = value }
    protected var waitDialog: DMNewWaitDialog? = null
    /**
     * The setter is renamed so it does not clash with setPayUtils; reading payUtils before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    @set:JvmName("payUtilsValue")
    protected lateinit var payUtils: PayUtils
    protected fun setPayUtils(value: PayUtils) { payUtils = value }

    /**
     * Empty by default; subclasses override it to react to a completed Pax purchase.
     */
    open fun paxPurchaseSuccess(slipData: SlipData, purchaseInformation: PurchaseInformation) {
    }

    override fun onResume() {
        super.onResume()
        // Both conditions must hold; with any other terminal the flag stays set and nothing moves.
        if (paymentIsUpdated && DM_PAY_TERMINAL.getCurrentPayTerminal() is PaxPayTerminal) {
            // Cleared before navigating, so a later resume does not repeat the move.
            paymentIsUpdated = false
            if (toNextStep) getOnCheckoutPageListener().setNextPage() else getOnCheckoutPageListener().setPreviousPage()
            toNextStep = false
        }
    }

    /**
     * Событие при печати чека.
     */
    override fun onKKMChequePrinting() {}

    /**
     * Событие при печати слип.
     */
    override fun onKKMSlipPrinting() {
        val message = getString(R.string.res_state_printslip)
        showWaitDialog(message)
    }

    /**
     * Событие при удачной печати чека.
     */
    override fun onKKMChequePrintingSuccess(chequeData: ChequeData?) {
        hideWaitDialog()
    }

    /**
     * Событие при завершении печати слип.
     */
    override fun onKKMSlipPrintingCancel(isSuccess: Boolean, slipData: SlipData?) {
        // The spinner is closed whether printing succeeded or not.
        hideWaitDialog()
        if (isSuccess) {
            getOnCheckoutPageListener().setNextPage()
        } else {
            // Ошибка печати, повторить - да/нет
            showDialogPrintSlipError(slipData)
        }
    }

    /**
     * Отображение диалога бесконечности.
     */
    protected fun showWaitDialog(message: String) {
        try {
            // A visible dialog only gets its text updated, so no second spinner is stacked;
            // otherwise any old instance is dismissed and a new one is shown with the tag
            // "SavePayInfo".
            if (waitDialog?.dialog?.isShowing == true) {
                waitDialog!!.updateDialogMessage(message)
            } else {
                waitDialog?.dismiss()
                waitDialog = DMNewWaitDialog.newInstanceSpinner(null, message, null)
                waitDialog!!.show(fragmentManager, "SavePayInfo")
            }
        } catch (e: Exception) {
            // Any failure is printed and not rethrown, so the caller goes on without a spinner.
            e.printStackTrace()
        }
    }

    /**
     * Скрытие диалога бесконечности.
     */
    protected fun hideWaitDialog() {
        // Does nothing when no dialog has been created yet.
        waitDialog?.dismiss()
    }

    /**
     * Диалог - Ошибка печати слип. Повторить - да/нет.
     */
    protected fun showDialogPrintSlipError(slipData: SlipData?) {
        try {
            val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_state_printslip_error_question))
            // Not cancelable, so the user must answer, and either answer moves the flow on.
            dialog.isCancelable = false
            // A retry reports back through onKKMSlipPrintingCancel, so a failure shows this dialog
            // again and retries can repeat.
            dialog.positiveButtonClick = { _, _ -> printSlip(slipData) }
            dialog.negativeButtonClick = { _, _ -> getOnCheckoutPageListener().setNextPage() }
            dialog.show(fragmentManager, "DialogPrintSlipError")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Отправка данных о слип чеке, на печать.
     */
    fun printSlip(slipData: SlipData?) {
        // The listener is set before printing so that slip events reach this fragment.
        FiscalPrintService.setOnFiscalPrintListener(this)
        FiscalPrintService.setTypePay(DMEnums.TypePay.CARD)
        FiscalPrintService.printSlip(slipData)
    }

    /**
     * The remaining listener callbacks do nothing in this class.
     */
    override fun onKKMChequeCopyPrinting() {}
    override fun onKKMChequeCopyError(e: Exception?, chequeData: ChequeData?) {}
    override fun onKKMConnecting() {}
    override fun onKKMConnected() {}
    override fun onKKMDisconnected() {}
    override fun onKKMError(e: Exception?) {}
    override fun onKKMCashIncoming() {}
    override fun onKKMCashIncomingSuccess() {}
    override fun onKKMCashOutcoming() {}
    override fun onKKMCashOutcomingSuccess() {}
    override fun onKKMReportPrinteredSuccess() {}
    override fun onKKMSessionOpenedSuccess() {}
    override fun onKKMGettingStatus() {}
    override fun onKKMStatusWasGetSuccess(data: KKMData?) {}
    override fun onKKMStatusWasGetError(e: java.lang.Exception?) {}

    override fun onStop() {
        super.onStop()
         // Stopped fragments get no print events; printSlip registers the listener again.
         FiscalPrintService.setOnFiscalPrintListener(null)
    }
}
