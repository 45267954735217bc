/*
 * Base checkout page that drives fiscal cheque printing through FiscalPrintService and turns its
 * callbacks into progress text, navigation state and dialogs. The fragment registers itself as the
 * service's listener in onResume and clears it in onStop, so callbacks reach it only while it is
 * started. On resume it first replays the service's stored print state, so a recreated fragment
 * shows the right step of a print already under way. Subclasses supply startPrinting and a
 * progress display through onProgressUpdate, and may override the many empty callbacks. A failed
 * cheque copy opens a yes/no dialog that either retries the copy or treats the cheque as done.
 */
package com.galnodex.datamobile.trade.forms.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFiscalPrintListener
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.KKMData
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.services.FiscalPrintService

import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class BaseCheckoutPrintingFragment<A : DMBaseDocActivity, PF : CheckoutFragment<A, D>, D : BaseDocument> :
    BaseCheckoutFragment<A, D>(), OnFiscalPrintListener, CoroutineScope {
    /**
     * Coroutines launched by subclasses run on the main thread, and SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * When the view is created.
     */
    open override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        viewId: Int
    ): View {
        // The service is prepared before the base class inflates the view.
        FiscalPrintService.prepare()
        return super.onCreateView(inflater, container, viewId)
    }

    override fun onKKMConnecting() {
        onProgressUpdate(getString(R.string.res_kkm_connecting), false)
    }

    override fun onKKMError(e: Exception?) {
        // A duplicate external id means the cheque is already queued, so it is handled as a
        // success with no cheque data rather than as an error.
        if (e is AtolOnline.IncomingExternalIdAlreadyExistsException) {
            // Чек уже был добавлен в очередь обработки.
            onKKMChequePrintingSuccess(null)
        } else {
            // For any other error, only back navigation is unlocked, and Next stays as it was.
            parentActivity.setVisibilityToolbarNavigationButton(true, true)
            onCheckoutPageListener.enablePreviousButton(true)
            // A null exception unlocks navigation but shows no message.
            if (e != null) {
                onProgressUpdate(
                    getString(R.string.res_error_kkt, e.message),
                    true
                )
            }
        }
    }

    /**
     * Default is a no-op, so nothing is shown unless a subclass overrides it; isError separates
     * failures from status text.
     */
    @Suppress("unused")
    open fun onProgressUpdate(
        result: String,
        isError: Boolean
    ) {
    }


    // Обработчики делегаты менеджера фискального принтера ---------------------


    override fun onKKMGettingStatus() {
    }

    override fun onKKMStatusWasGetSuccess(data: KKMData?) {
    }

    override fun onKKMStatusWasGetError(e: Exception?) {
    }

    override fun onKKMCashIncoming() {
    }

    override fun onKKMCashIncomingSuccess() {
    }

    override fun onKKMCashOutcoming() {
    }

    override fun onKKMCashOutcomingSuccess() {
    }

    override fun onKKMSessionOpenedSuccess() {
    }

    override fun onKKMReportPrinteredSuccess() {
    }

    override fun onKKMSlipPrinting() {
    }

    override fun onKKMSlipPrintingCancel(
        isSuccess: Boolean,
        slipData: SlipData?
    ) {
    }

    override fun onKKMConnected() {
    }

    override fun onKKMDisconnected() {
    }

    override fun onKKMChequePrinting() {
        // An AtolOnline device gets a "sending" message that includes its profile address, and any
        // other device gets the plain "printing" message.
        val kkm = DM_KKM.currentKKM
        if (kkm is AtolOnline) {
            onProgressUpdate(
                getString(R.string.res_state_kkm_sending_atol_check, kkm.getProfileAddress()),
                false
            )
        } else {
            onProgressUpdate(getString(R.string.res_state_kkm_printing_check), false)
        }
    }

    override fun onKKMChequePrintingSuccess(chequeData: ChequeData?) {
    }

    /**
     * Unlike onKKMError, this unlocks Next as well as back navigation, then reports the error and
     * offers a retry dialog.
     */
    override fun onKKMChequeCopyError(
        e: Exception?,
        chequeData: ChequeData?
    ) {
        parentActivity.setVisibilityToolbarNavigationButton(true, true)
        onCheckoutPageListener.enablePreviousButton(true)
        onCheckoutPageListener.enableNextButton(true)

        onProgressUpdate(
            getString(R.string.res_error_kkt).format(e?.message),
            false
        )

        showDialogChequeCopyError(e, chequeData)
    }

    override fun onKKMChequeCopyPrinting() {
        onProgressUpdate(getString(R.string.res_state_kkm_printing_check_copy), false)
    }

    /**
     * Показать диалог запроса повторной печати копии чека, если её не удалось распечатать.
     *
     * @param e Exception
     * @param chequeData ChequeData?
     */
    open fun showDialogChequeCopyError(
        e: Exception?,
        chequeData: ChequeData?
    ) {
        // The detailed text is used only when cheque data exists and the exception message is
        // non-empty; the message is lower-cased in the default locale. For example, a null
        // chequeData gives the generic text even if e carries a message.
        val message = if (chequeData != null) {
            if (!Utils.nullOrEmpty(e?.message))
                getString(
                    R.string.res_dialog_kkm_printing_check_copy_error_with_details,
                    e?.message?.lowercase(Locale.getDefault())
                )
            else
                getString(R.string.res_dialog_kkm_printing_check_copy_error)
        } else
            getString(R.string.res_dialog_kkm_printing_check_copy_error)

        DMYesNoDialog.newInstance(null, message).apply {
            positiveButtonClick = { _, _ ->
                if (chequeData != null) {
                    // This fragment is re-registered before retrying, so the copy's callbacks come
                    // back here even if onStop had cleared the listener.
                    FiscalPrintService.onFiscalPrintListener = this@BaseCheckoutPrintingFragment
                    FiscalPrintService.printChequeCopy(chequeData)
                } else
                    onProgressUpdate(
                        this@BaseCheckoutPrintingFragment.getString(R.string.res_dialog_kkm_printing_check_copy_error),
                        true
                    )
            }

            // Declining a retry treats the cheque as printed and passes the same cheque data on.
            negativeButtonClick = { _, _ ->
                onKKMChequePrintingSuccess(chequeData = chequeData)
            }
        }.show(
            parentActivity.supportFragmentManager,
            "DialogChequeCopyError"
        )
    }

    /**
     * Диалог уточнения факта печати.
     */
    @Suppress("UNUSED")
    open fun showDialogIsAttemptToPrint() {
        val message = getString(R.string.res_dialog_question_attempt_to_print_continue)
        // The question is also written to the CHECKOUT log.
        LogManager.writeLogIfNeed(LogTag.CHECKOUT, message)
        DMYesNoDialog.newInstance(null, message)
            .apply {
                // Confirming restarts printing through the subclass's startPrinting.
                this.positiveButtonClick = { _, _ ->
                    startPrinting()
                }
                // Declining goes back a page for AtolOnline; for other devices it is handled as a
                // success with no cheque data.
                this.negativeButtonClick = { _, _ ->
                    if (FiscalPrintService.kkm is AtolOnline)
                        onCheckoutPageListener.setPreviousPage()
                    else
                        onKKMChequePrintingSuccess(null)
                }
            }
            .show(
                parentActivity.supportFragmentManager,
                "DialogIsAttemptToPrint"
            )
    }

    /**
     * Заблокировать навигацию открытого документа
     */
    protected open fun setNavigationUILocked() {
        // Hides the toolbar navigation button (first argument false) and disables both Next and
        // Previous, so the user cannot leave while printing runs.
        parentActivity.setVisibilityToolbarNavigationButton(false, true)
        onCheckoutPageListener.enableNextButton(false)
        onCheckoutPageListener.enablePreviousButton(false)
    }

    /**
     * Разблокировать навигацию открытого документа
     */
    protected open fun setNavigationUIUnlocked() {
        parentActivity.setVisibilityToolbarNavigationButton(true, true)
        onCheckoutPageListener.enableNextButton(true)
        onCheckoutPageListener.enablePreviousButton(true)
    }

    abstract fun startPrinting()

    /** When the View is resumed. */
    override fun onResume() {
        // The stored state is replayed before registration. The replay calls the handlers
        // directly, and later callbacks from the service arrive through the listener.
        super.onResume()
        checkPrintChequeStateOnResume()
        FiscalPrintService.onFiscalPrintListener = this
    }

    override fun onStop() {
        // The listener is cleared before super.onStop so a stopped fragment receives no callbacks.
        // The result remains in printChequeState for the replay on the next resume.
        FiscalPrintService.onFiscalPrintListener = null
        super.onStop()
    }

    private fun checkPrintChequeStateOnResume() {
        // Replay happens only when the service is FREE. InProcess shows copy or cheque progress,
        // Success calls the success handler with the stored cheque data, and Error takes the
        // copy-error path (with its dialog) if isCopy is set, otherwise onKKMError. None does
        // nothing.
        if (FiscalPrintService.currentState == DMEnums.KKMPrintState.FREE) {
            val state = FiscalPrintService.printChequeState
            if (state is FiscalPrintService.PrintChequeState.InProcess) {
                if (state.isCopy)
                    onKKMChequeCopyPrinting()
                else
                    onKKMChequePrinting()
            } else if (state is FiscalPrintService.PrintChequeState.Success)
                onKKMChequePrintingSuccess(chequeData = state.chequeData)
            else if (state is FiscalPrintService.PrintChequeState.Error) {
                if (state.isCopy)
                    onKKMChequeCopyError(
                        e = state.ex,
                        chequeData = state.chequeData
                    )
                else
                    onKKMError(e = state.ex)
            } else if (state == FiscalPrintService.PrintChequeState.None) {
            }
        }
    }
}
