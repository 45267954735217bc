/*
 * A fragment screen that lists KKM and pay-terminal operations, sends the chosen operation to
 * FiscalPrintService or to the current pay terminal, and shows the outcome through the
 * OnFiscalPrintListener callbacks it implements. onCreateView binds the views, wires the click
 * handlers and registers this fragment as the service's listener. It then either hides the
 * operations block or asks for the device status. setContent, called on every resume, picks which
 * items are visible for the configured pay terminal. Most operations call lockUI and show a wait
 * dialog first, and a later success callback calls unlockUI and hides the dialog. The
 * currentShiftState field, filled by the status callback, decides whether the open-session and
 * close-session prompts go ahead.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import android.os.Bundle
import android.support.v7.widget.CardView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.kkm.Emulator
import com.galnodex.datamobile.trade.common.devices.pay_terminals.AzurePayTerminal
import com.galnodex.datamobile.trade.common.devices.pay_terminals.BasePayTerminal
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.devices.pay_terminals.MPOS
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ShiftState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypeKKM
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePayTerminal
import com.galnodex.datamobile.trade.common.helpers.DMException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFiscalPrintListener
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.KKMData
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.MainActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONObject

import ru.inpas.opensdk.SettleMsg
import ru.inpas.opensdk.TransAPIFactory
import ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderResponseExternalHandler
import ru.fenvavo.cardreaderlib.readers.host.TransactionCompletionData

/**
 * The fragment is its own CoroutineScope, so every bare launch in a click handler runs on the main
 * thread and is cancelled together with the others in onDestroy.
 */
class CommonFragmentKKMOperations : DMBaseFragment(), OnFiscalPrintListener, CoroutineScope {

    /**
     * SupervisorJob keeps one failed launch from cancelling its siblings. After onDestroy cancels
     * this context, any new launch starts already cancelled.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private var isCoroutineCanceled = false
    /**
     * Spinner used for report printing and session opening. showWaitDialog reuses it while it is
     * showing, and hideWaitDialog dismisses it.
     */
    private var waitDialog: DMNewWaitDialog? = null

    // Поля
    private lateinit var llSettingsKKMOperations: LinearLayout
    private lateinit var cvSettingsKKMSession: CardView
    private lateinit var tvSettingsKKMName: TextView
    private lateinit var tvSettingsKKMSessionState: TextView
    private lateinit var tvSettingsKKMSessionNumber: TextView
    private lateinit var tvSettingsKKMCash: TextView
    private lateinit var tvSettingsKKMBatteryLevel: TextView

    // Dialogs
    private var connectDialog: DMNewWaitDialog? = null
    /**
     * Assigned only in doICMPReconciliation. stopICMPReconciliation reads it inside a try, so a
     * call before assignment ends up in its catch.
     */
    private lateinit var waitReconciliationDialog: DMNewWaitDialog

    // Setting's items
    private lateinit var dmstSettingsPayOperations: LinearLayout
    private lateinit var dmstSettingsKKMGetReportOFD: DMSubtitleView
    private lateinit var dmstSettingsKKMGetReportZ: DMSubtitleView
    private lateinit var dmstSettingsKKMGetReportX: DMSubtitleView
    private lateinit var dmstSettingsKKMOpenSettings: DMSubtitleView
    private lateinit var dmstSettingsKKMGetReportStateBalance: DMSubtitleView
    private lateinit var dmstSettingsKKMOpenSession: DMSubtitleView
    private lateinit var dmstSettingsAtol60FReportJournal: DMSubtitleView
    private lateinit var dmstSettingsAtol60FReportCloseSession: DMSubtitleView
    private lateinit var dmstSettingsICMPReconciliation: DMSubtitleView
    private lateinit var dmstSettingsKKMIncomeOutcome: DMSubtitleView
    private lateinit var dmstSettingsAzureJournalSync: DMSubtitleView
    private lateinit var dmstSettingsAzureReportCloseSession: DMSubtitleView
    private lateinit var dmstSettingsAzureReportJournal: DMSubtitleView
    lateinit var dmstSettingsKKMPrintCopyCheque: DMSubtitleView

    // Data
    private var shouldExecuteOnResume: Boolean = false
    /**
     * A new instance is created for each reconciliation and disconnected in
     * stopICMPReconciliation.
     */
    private lateinit var mpos: MPOS

    /**
     * These four flags are read from Settings once, when the fragment instance is built. A
     * Settings change while the fragment lives does not reach setContent or the close-session
     * flow.
     */
    val isAtol60F = Settings.PAY_TERMINAL == TypePayTerminal.ATOL60F
    val isInpasPax = Settings.PAY_TERMINAL == TypePayTerminal.INPAS_PAX
    val isEmulator = Settings.PAY_TERMINAL == TypePayTerminal.EMULATOR
    val isShtrih = Settings.KKM == TypeKKM.PAX

    /**
     * Read from the arguments in onCreateView. It picks the toolbar icon and what the navigation
     * button does.
     */
    private var showToolbarMenu = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.common_fragment_kkm_operations, container, false)

        // Reset on each new view so that the first onResume skips a second status request.
        shouldExecuteOnResume = false

        // Missing arguments or a missing key leave the value false, which gives back-arrow mode.
        if (arguments != null) showToolbarMenu = arguments!!.getBoolean(Core.BUNDLE_SHOW_TOOLBAR_MENU_BTN)
        if (showToolbarMenu)
            parentActivity!!.initToolbar(Utils.getResourcesString(R.string.sidebar_main_operations_menu_kkm), null,
                    R.menu.toolbar_empty, R.mipmap.ic_menu_white)
        else
            parentActivity!!.initToolbar(Utils.getResourcesString(R.string.sidebar_main_operations_menu_kkm), null,
                    R.menu.toolbar_empty, R.mipmap.ic_back_white)

        parentActivity!!.toolbar
        // In back mode the button behaves like Back. In menu mode it toggles the drawer only when
        // the host is MainActivity; any other host gets no action.
        setToolbarNavigationOnClickListener {
            if (!showToolbarMenu) parentActivity!!.onBackPressed()
            else if (parentActivity is MainActivity)
                (parentActivity as MainActivity).toggleDrawer()
        }

        //region find view by id
        FiscalPrintService.setOnFiscalPrintListener(this)
        llSettingsKKMOperations = v.findViewById(R.id.llSettingsKKMOperations)
        dmstSettingsPayOperations = v.findViewById(R.id.dmstSettingsPayOperations)
        dmstSettingsKKMGetReportOFD = v.findViewById(R.id.dmstSettingsKKMGetReportOFD)
        dmstSettingsKKMGetReportZ = v.findViewById(R.id.dmstSettingsKKMGetReportZ)
        dmstSettingsKKMGetReportX = v.findViewById(R.id.dmstSettingsKKMGetReportX)
        dmstSettingsKKMOpenSettings = v.findViewById(R.id.dmstSettingsKKMOpenSettings)
        dmstSettingsKKMGetReportStateBalance = v.findViewById(R.id.dmstSettingsKKMGetReportStateBalance)
        dmstSettingsKKMOpenSession = v.findViewById(R.id.dmstSettingsKKMOpenSession)
        dmstSettingsAtol60FReportJournal = v.findViewById(R.id.dmstSettingsAtol60FReportJournal)
        dmstSettingsAtol60FReportCloseSession = v.findViewById(R.id.dmstSettingsAtol60FReportCloseSession)
        dmstSettingsICMPReconciliation = v.findViewById(R.id.dmstSettingsICMPReconciliation)
        dmstSettingsKKMIncomeOutcome = v.findViewById(R.id.dmstSettingsKKMIncomeOutcome)
        dmstSettingsKKMPrintCopyCheque = v.findViewById(R.id.dmstSettingsKKMPrintCopyCheque)
        cvSettingsKKMSession = v.findViewById(R.id.cvSettingsKKMSession)
        tvSettingsKKMName = v.findViewById(R.id.tvSettingsKKMName)
        tvSettingsKKMSessionState = v.findViewById(R.id.tvSettingsKKMSessionState)
        tvSettingsKKMSessionNumber = v.findViewById(R.id.tvSettingsKKMSessionNumber)
        tvSettingsKKMCash = v.findViewById(R.id.tvSettingsKKMCash)
        tvSettingsKKMBatteryLevel = v.findViewById(R.id.tvSettingsKKMBatteryLevel)
        dmstSettingsAzureJournalSync = v.findViewById(R.id.dmstSettingsAzureJournalSync)
        // payReport runs JOURNAL_SYNCH only when the current terminal is an AzurePayTerminal.
        // setContent always sets this item to GONE.
        dmstSettingsAzureJournalSync.setOnClickListener { launch { payReport(TypePayReport.JOURNAL_SYNCH) } }
        dmstSettingsAzureReportCloseSession = v.findViewById(R.id.dmstSettingsAzureReportCloseSession)
        dmstSettingsAzureReportCloseSession.setOnClickListener {
            // Unlike the other pay reports, this one neither locks the UI nor shows a wait dialog.
            inpasPayReport()
        }
        dmstSettingsAzureReportJournal = v.findViewById(R.id.dmstSettingsAzureReportJournal)
        dmstSettingsAzureReportJournal.setOnClickListener {
            launch { payReport(TypePayReport.JOURNAL) }
        }
        //endregion

        // Listeners
        dmstSettingsKKMGetReportX.setOnClickListener { printReportX() }
        dmstSettingsKKMGetReportOFD.setOnClickListener { connectToOFD() }
        dmstSettingsKKMGetReportZ.setOnClickListener { showCloseSessionQuestionDialog() }
        dmstSettingsKKMOpenSession.setOnClickListener { showOpenSessionQuestionDialog() }
        dmstSettingsKKMGetReportStateBalance.setOnClickListener { printAccountingReport() }
        // optString gives an empty string when "Port" is absent, so only an explicit "2" in the
        // stored settings JSON hides the Z-report and open-session items.
        if (Settings.KKM == TypeKKM.ATOL_UNIVERSAL &&
                !Settings.KKM_UNIVERSAL_ATOL_SETTINGS.isNullOrEmpty()) {
            if (JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                            .optString("Port") == "2") {
                dmstSettingsKKMGetReportZ.visibility = View.GONE
                dmstSettingsKKMOpenSession.visibility = View.GONE
            }
        }
        // Asks for a number and converts it with Utils.stringToInt. Any exception from the
        // conversion or from printing is shown in a snackbar. The items stay enabled, and
        // onKKMChequeCopyError calls unlockUI on failure.
        dmstSettingsKKMPrintCopyCheque.setOnClickListener {
            val dialog = DMInputTextDialog
                .newInstance(Utils.getResourcesString(R.string.res_kkm_print_copy_cheque_dialog),
                        null, null, android.text.InputType.TYPE_CLASS_NUMBER)
            dialog.setOnDialogInputTextListener { text, _ ->
                launch {
                    try {
                        FiscalPrintService.printChequeCopy(Utils.stringToInt(text))
                    } catch (ex: Exception) {
                        ex.printStackTrace(); Utils.showSnackbar(ex.message)
                    }
                }
            }
            dialog.show(parentActivity!!.supportFragmentManager, "KKMPrintCopyCheque")
        }
        dmstSettingsKKMOpenSettings.setOnClickListener {
            parentActivity!!.setFragment(CommonFragmentKKMSettings(), null,
                    parentActivity!!.TAG_FRAGMENT, true)
        }
        // Both items launch payReport on the main scope. The suspend call moves the device work to
        // Dispatchers.IO.
        dmstSettingsAtol60FReportJournal.setOnClickListener { launch { payReport(TypePayReport.JOURNAL) } }
        dmstSettingsAtol60FReportCloseSession.setOnClickListener { launch { payReport(TypePayReport.CLOSE_SESSION) } }
        // Runs only when setContent made the item visible, that is for INGENICO_ICMP or PAX_D200
        // terminals.
        dmstSettingsICMPReconciliation.setOnClickListener { doICMPReconciliation() }
        dmstSettingsKKMIncomeOutcome.setOnClickListener {
            parentActivity!!.setFragment(CommonFragmentKKTWorkWithCash(), null,
                    parentActivity!!.TAG_FRAGMENT, true)
        }

        // Settings
        val atol150SettingsExists = Settings.KKM == TypeKKM.ATOL_UNIVERSAL &&
                !Settings.KKM_UNIVERSAL_ATOL_SETTINGS.isNullOrEmpty() &&
                JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"
        // The block stays visible if the ATOL_UNIVERSAL port test passes, or if a MAC is set or
        // KKM is ATOL150F or PAX while the current KKM is not an Emulator. Example: MAC empty, KKM
        // ATOL150F, current KKM Emulator gives an inner result of false, so the block is hidden.
        // The infix `and` evaluates both sides, so getCurrentKKM is always called.
        if (!atol150SettingsExists && !((!Utils.nullOrEmpty(Settings.KKM_DEVICE_MAC) ||
                        Settings.KKM == TypeKKM.ATOL150F || Settings.KKM == TypeKKM.PAX)
                and (DM_KKM.getCurrentKKM() !is Emulator))) {
            llSettingsKKMOperations.visibility = View.GONE
        } else {
            llSettingsKKMOperations.visibility = View.VISIBLE
            // When the device is not connected, the user is asked first. Otherwise the status is
            // requested at once, and the result arrives through the listener callbacks below.
            if (!FiscalPrintService.isConnected()) showDialogConnectToDevice()
            else FiscalPrintService.getStatus()
        }
        return v
    }

    /**
     * The three report actions share one order: lockUI, a wait dialog, then a numeric report code
     * for FiscalPrintService.printReport. onKKMReportPrinteredSuccess undoes the first two steps.
     */
    private fun printReportX() {
        lockUI()
        val resStr = Utils.getResourcesString(R.string.res_kkm_printing_report_X)
        showWaitDialog(resStr)
        FiscalPrintService.printReport(2)
    }

    private fun printAccountingReport() {
        lockUI()
        val resStr = Utils.getResourcesString(R.string.res_kkm_printing_accounting_report)
        showWaitDialog(resStr)
        FiscalPrintService.printReport(42)
    }

    private fun connectToOFD() {
        lockUI()
        val resStr = Utils.getResourcesString(R.string.res_kkm_printing_state_ofd)
        showWaitDialog(resStr)
        FiscalPrintService.printReport(45)
    }

    /**
     * Disables every operation item so that a second device request cannot start while one is
     * running. unlockUI mirrors this list item for item, so any new item must be added to both.
     */
    private fun lockUI() {
        dmstSettingsAzureJournalSync.isEnabled = false
        dmstSettingsAzureReportCloseSession.isEnabled = false
        dmstSettingsAzureReportJournal.isEnabled = false
        dmstSettingsKKMGetReportX.isEnabled = false
        dmstSettingsKKMGetReportOFD.isEnabled = false
        dmstSettingsKKMGetReportZ.isEnabled = false
        dmstSettingsKKMOpenSession.isEnabled = false
        dmstSettingsKKMGetReportStateBalance.isEnabled = false
        dmstSettingsKKMPrintCopyCheque.isEnabled = false
        dmstSettingsKKMOpenSettings.isEnabled = false
        dmstSettingsAtol60FReportJournal.isEnabled = false
        dmstSettingsAtol60FReportCloseSession.isEnabled = false
        dmstSettingsICMPReconciliation.isEnabled = false
        dmstSettingsKKMIncomeOutcome.isEnabled = false
    }

    private fun unlockUI() {
        dmstSettingsAzureJournalSync.isEnabled = true
        dmstSettingsAzureReportCloseSession.isEnabled = true
        dmstSettingsAzureReportJournal.isEnabled = true
        dmstSettingsKKMGetReportX.isEnabled = true
        dmstSettingsKKMGetReportOFD.isEnabled = true
        dmstSettingsKKMGetReportZ.isEnabled = true
        dmstSettingsKKMOpenSession.isEnabled = true
        dmstSettingsKKMGetReportStateBalance.isEnabled = true
        dmstSettingsKKMPrintCopyCheque.isEnabled = true
        dmstSettingsKKMOpenSettings.isEnabled = true
        dmstSettingsAtol60FReportJournal.isEnabled = true
        dmstSettingsAtol60FReportCloseSession.isEnabled = true
        dmstSettingsICMPReconciliation.isEnabled = true
        dmstSettingsKKMIncomeOutcome.isEnabled = true
    }

    //region INPAS
    fun inpasPayReport(){
        val settleMsg = SettleMsg.Request()
        val transApi = TransAPIFactory.createTransAPI(parentActivity) //создаём объект API для конкретной активити

        transApi?.doTrans(settleMsg) //вызываем метод doTrans()
    }
    //endregion

    private fun showDialogConnectToDevice() {
        try {
            val dialog = DMYesNoDialog.newInstance(null,
                    Utils.getResourcesString(R.string.res_dialog_question_connect_to_kkm))
            dialog.setPositiveButtonClick { _, _ ->
                FiscalPrintService.getStatus()
            }
            dialog.setNegativeButtonClick { _, _ ->

            }
            dialog.show(fragmentManager, "DialogConnectToDevice")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Clears the listener so that service callbacks stop reaching this fragment's views while it
     * is stopped. onResume registers it again.
     */
    override fun onStop() {
        super.onStop()
        FiscalPrintService.setOnFiscalPrintListener(null)
    }

    override fun onResume() {
        super.onResume()
        if (shouldExecuteOnResume) {
            FiscalPrintService.setOnFiscalPrintListener(this)
            FiscalPrintService.getStatus()
        } else shouldExecuteOnResume = true
        // Runs on every resume, the first included, so item visibility always follows the current
        // pay-terminal flags.
        setContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancels every coroutine launched from this fragment, including payReport calls still
        // running on the IO dispatcher.
        coroutineContext.cancel()
    }

    /**
     * Example: with PAY_TERMINAL set to PAX_D200, the pay operations block and the reconciliation
     * item are shown, while both ATOL60F items and the close-session item for INPAS_PAX stay
     * hidden.
     */
    override fun setContent() {
        val isTransactionsVisible = Settings.PAY_TERMINAL == TypePayTerminal.INGENICO_ICMP ||
                Settings.PAY_TERMINAL == TypePayTerminal.PAX_D200

        dmstSettingsPayOperations.visibility =
                if (isAtol60F || isTransactionsVisible) View.VISIBLE else View.GONE
        dmstSettingsAtol60FReportJournal.visibility = if (isAtol60F) View.VISIBLE else View.GONE
        dmstSettingsAtol60FReportCloseSession.visibility = if (isAtol60F) View.VISIBLE else View.GONE
        dmstSettingsICMPReconciliation.visibility = if (isTransactionsVisible) View.VISIBLE else View.GONE
        dmstSettingsAzureJournalSync.visibility = View.GONE
        dmstSettingsAzureReportJournal.visibility = View.GONE
        dmstSettingsKKMGetReportOFD.visibility = if (isShtrih) View.GONE else View.VISIBLE
        dmstSettingsAzureReportCloseSession.visibility = if (isInpasPax) View.VISIBLE else View.GONE

        tvSettingsKKMName.visibility = if (isShtrih) View.GONE else View.VISIBLE
    }

    override fun onKKMConnecting() {
        showKKMDialog()
    }

    /**
     * Called after openSession, which followed lockUI and showWaitDialog. It refreshes the status
     * so that currentShiftState becomes OPENED, then reverses both steps.
     */
    override fun onKKMSessionOpenedSuccess() {
        FiscalPrintService.getStatus()
        unlockUI()
        hideWaitDialog()
    }

    override fun onKKMConnected() {
    }

    override fun onKKMDisconnected() {
    }

    /**
     * Closes only connectDialog. A null exception shows no message.
     */
    override fun onKKMError(ex: Exception?) {
        hideKKMDialog()
        if (ex != null) Utils.showToastAsync(ex.message)
    }

    /**
     * Pairs with printReportX, printAccountingReport, connectToOFD and the close-session flow. It
     * refreshes the status so the session card and shift state reflect the printed report.
     */
    override fun onKKMReportPrinteredSuccess() {
        FiscalPrintService.getStatus()
        hideWaitDialog()
        unlockUI()
    }

    override fun onKKMChequePrinting() {
    }

    override fun onKKMChequePrintingSuccess(mChequeData: ChequeData?) {
        hideKKMDialog()
    }

    /**
     * Reached after a failed copy print. Because the copy flow never locks the UI, unlockUI has
     * nothing to reverse there.
     */
    override fun onKKMChequeCopyError(ex: Exception?, mChequeData: ChequeData?) {
        unlockUI()
        hideKKMDialog()
    }

    override fun onKKMGettingStatus() {
        // Запуск диалога ожидания получения статуса ККМ
        showGetStatusDialog()
    }

    /**
     * Shows a check-connection spinner unless the terminal is INPAS_PAX. On the IO dispatcher it
     * initializes the current terminal, connects it, runs the requested report, then disconnects.
     * Exceptions are only printed and the block returns true, so callers cannot tell success from
     * failure.
     */
    internal suspend fun payReport(typePayReport: TypePayReport): Boolean {
        val dialog = DMWaitDialog.newInstanceSpinner(null,
                Utils.getResourcesString(R.string.res_check_connection),
                Utils.getResourcesString(R.string.res_cancel))
        if (Settings.PAY_TERMINAL != TypePayTerminal.INPAS_PAX)
            dialog.show(fragmentManager, "DIALOG_EDIT_WAIT")
        return withContext(Dispatchers.IO) {
            var currentPayTerminal: BasePayTerminal? = null
            try {
                currentPayTerminal = DM_PAY_TERMINAL.getCurrentPayTerminal()
                // With no current terminal nothing runs, but the finally block still dismisses the
                // dialog.
                currentPayTerminal?.let { payTerminal ->
                    payTerminal.initialization(parentActivity)
                    payTerminal.connectWithPay()

                    // Отчет по платежам
                    if (typePayReport == TypePayReport.CLOSE_SESSION)
                        payTerminal.printReport_CloseSession()
                    else if (typePayReport == TypePayReport.JOURNAL)
                        payTerminal.printReport_JournalSession()
                    else if (payTerminal is AzurePayTerminal && typePayReport == TypePayReport.JOURNAL_SYNCH)
                        payTerminal.journalSynch()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                // Disconnect has its own try so that a failure there does not skip dismissing the
                // dialog.
                currentPayTerminal?.let { payTerminal ->
                    try {
                        payTerminal.disconnect()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                dialog.dismiss()
            }
            true
        }
    }

    /**
     * Re-enables the items locked before the request and then reuses onKKMError to close the
     * connect dialog and show the message.
     */
    override fun onKKMStatusWasGetError(ex: Exception?) {
        unlockUI()
        onKKMError(ex)
    }

    override fun onKKMCashIncoming() {
    }

    override fun onKKMCashIncomingSuccess() {
        unlockUI()
    }

    override fun onKKMCashOutcoming() {
    }

    override fun onKKMCashOutcomingSuccess() {
        unlockUI()
    }

    override fun onKKMSlipPrinting() {

    }

    override fun onKKMSlipPrintingCancel(isSuccess: Boolean, mSlipData: SlipData?) {
        unlockUI()
    }

    /**
     * Fills the session card from the device data. When mData is null, only the card and the
     * device name are shown. Storing sessionStatus here is what the open-session and close-session
     * prompts check later.
     */
    override fun onKKMStatusWasGetSuccess(mData: KKMData?) {
        try {
            hideKKMDialog()
            cvSettingsKKMSession.visibility = View.VISIBLE
            tvSettingsKKMName.text = Settings.KKM_DEVICE
            if (mData != null) {
                var resStr = Utils.getResourcesString(R.string.res_kkm_session_number)
                tvSettingsKKMSessionNumber.text = String.format(resStr, mData.sessionNumber)
                currentShiftState = mData.sessionStatus
                // The when covers all four ShiftState values. Only OPENED is shown in green; the
                // other three use dark red.
                when (currentShiftState) {
                    ShiftState.CLOSED -> {
                        tvSettingsKKMSessionState.text = Utils.getResourcesString(R.string.res_kkm_session_is_closed)
                        tvSettingsKKMSessionState.setTextColor(Utils.getResourcesColor(R.color.colorRedDark))
                    }
                    ShiftState.EXPIRE -> {
                        tvSettingsKKMSessionState.text = Utils.getResourcesString(R.string.res_kkm_session_is_expire)
                        tvSettingsKKMSessionState.setTextColor(Utils.getResourcesColor(R.color.colorRedDark))
                    }
                    ShiftState.OPENED -> {
                        tvSettingsKKMSessionState.text = Utils.getResourcesString(R.string.res_kkm_session_is_opened)
                        tvSettingsKKMSessionState.setTextColor(Utils.getResourcesColor(R.color.colorGreenDark))
                    }
                    ShiftState.UNKNOWN -> {
                        tvSettingsKKMSessionState.text = Utils.getResourcesString(R.string.res_kkm_session_is_unknown)
                        tvSettingsKKMSessionState.setTextColor(Utils.getResourcesColor(R.color.colorRedDark))
                    }
                }

                resStr = Utils.getResourcesString(R.string.res_kkt_battery_level)
                tvSettingsKKMBatteryLevel.text = String.format(resStr, mData.batteryLevel)
                val cashInCashbox = mData.cashInCashbox
                // getParsedCurrency returns a pair of strings that setColoredTextCash receives as
                // mRub and mCop.
                val cashInCashboxStr = Utils.getParsedCurrency(cashInCashbox.toFloat())
                setColoredTextCash(
                        Utils.getResourcesString(R.string.res_kkt_sum_in_cashbox_one_line),
                        cashInCashboxStr[0], cashInCashboxStr[1])
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Starts as UNKNOWN. Before the first status arrives, the open-session prompt is allowed and
     * the close-session prompt is shown.
     */
    private var currentShiftState: ShiftState = ShiftState.UNKNOWN

    // Диалог подтверждения открытия сессии
    private fun showOpenSessionQuestionDialog(){
        // Any exception thrown inside the launch below reaches this handler, which unlocks the
        // items and reports the error through onKKMError.
        val openSessionHandler = CoroutineExceptionHandler { _, throwable ->
            unlockUI()
            onKKMError(throwable as Exception)
        }
        launch(openSessionHandler) {
            // The states that block opening are raised as DMException so the handler shows them,
            // instead of showing the question.
            if (currentShiftState == ShiftState.OPENED)
                throw DMException(Utils.getResourcesString(R.string.res_kkm_session_already_opened))
            if (currentShiftState == ShiftState.EXPIRE)
                throw DMException(Utils.getResourcesString(R.string.res_kkm_session_expired_need_close))

            val dialog = DMYesNoDialog.newInstance(null,
                    Utils.getResourcesString(R.string.res_kkm_question_open_session))
            // Yes locks the items and shows the wait dialog. onKKMSessionOpenedSuccess undoes
            // both.
            dialog.setPositiveButtonClick { _, _ ->
                lockUI()
                val resStr = Utils.getResourcesString(R.string.res_state_kkm_opening_session)
                showWaitDialog(resStr)
                FiscalPrintService.openSession()
            }
            dialog.setNegativeButtonClick { _, _ -> }
            dialog.show(parentActivity!!.supportFragmentManager,
                    "DIALOG_SELECTED_KKM_MODE") // show

            // dialog.show only schedules the fragment, so this status refresh runs while the
            // question is still on screen, not after the answer.
            FiscalPrintService.getStatus()
        }
    }

    private fun showCloseSessionQuestionDialog(){
        try {
            // Only CLOSED stops here. OPENED, EXPIRE and UNKNOWN all go on to the question.
            if (currentShiftState == ShiftState.CLOSED) {
                Utils.showError(Utils.getResourcesString(R.string.res_kkm_session_already_closed))
                return
            }
            val dialog = DMYesNoDialog.newInstance(null,
                    Utils.getResourcesString(R.string.res_kkm_question_close_session))
            dialog.setPositiveButtonClick { _, _ ->
                lockUI()
                val resStr = Utils.getResourcesString(R.string.res_kkm_printing_z_report)
                showWaitDialog(resStr)
                // payReport is awaited so the pay terminal's close-session report finishes before the
                // fiscal closing report is requested.
                launch {
                    // The terminal's close-session report runs first only when KKM is PAX and the
                    // pay terminal is INPAS_PAX. In every other case only the fiscal report is
                    // requested.
                    if (isShtrih && isInpasPax)
                        payReport(TypePayReport.CLOSE_SESSION)
                    FiscalPrintService.printReport(1)
                }
            }
            dialog.setNegativeButtonClick { _, _ -> }
            dialog.show(parentActivity!!.supportFragmentManager,
                    "CloseSessionQuestionDialog") // show
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Shows a spinner, creates a new MPOS and starts reconciliation. Both handler callbacks and
     * any thrown exception end in stopICMPReconciliation, so the spinner is closed on every path
     * shown.
     */
    private fun doICMPReconciliation() {
        try {
            val resourceString = Utils.getResourcesString(R.string.res_pay_icmp_reconciliation)
            waitReconciliationDialog = DMNewWaitDialog.newInstanceSpinner(null, resourceString, null)
            waitReconciliationDialog.show(fragmentManager, "WaitReconciliationDialog")
            mpos = MPOS()
            mpos.doReconciliation(context, object : CardReaderResponseExternalHandler {
                override fun unsupportedMethod() {
                    stopICMPReconciliation()
                }
                override fun onTransactionWithHostCompleted(transactionCompletionData: TransactionCompletionData?) {
                    stopICMPReconciliation()
                }
            })
        } catch (e: Exception) {
            stopICMPReconciliation()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * The dismiss and the disconnect share one try, so if the dismiss throws, the disconnect is
     * skipped and the error is only printed.
     */
    private fun stopICMPReconciliation() {
        try {
            waitReconciliationDialog.dismiss()
            mpos.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses the dialog that is showing by changing its message. Otherwise it creates a new
     * spinner shown under an empty tag. Errors are only printed.
     */
    private fun showWaitDialog(message: String?) {
        try {
            if (waitDialog?.dialog != null && waitDialog!!.dialog.isShowing) {
                waitDialog?.updateDialogMessage(message)
            } else {
                waitDialog = DMNewWaitDialog.newInstanceSpinner(null, message, null)
                waitDialog?.show(fragmentManager, "")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The prefix format takes the two currency parts. Characters from index 17 to the end are
     * colored green; for example, a 30-character result colors indices 17 to 29. If formatting or
     * setSpan throws, the catch sets the same text without color.
     */
    private fun setColoredTextCash(mPrefix: String, mRub: String, mCop: String) {
        try {
            val mResult = String.format(mPrefix, mRub, mCop)
            val mSpannableString = SpannableString(mResult)
            val mTextColor = ForegroundColorSpan(Utils.getResourcesColor(R.color.colorGreenDark))
            mSpannableString.setSpan(mTextColor, 17, mResult.length, 0)
            tvSettingsKKMCash.text = mSpannableString
        } catch (ex: Exception) {
            val mResult = String.format(Utils.getResourcesString(
                    R.string.res_kkt_sum_in_cashbox_one_line), mRub, mCop)
            tvSettingsKKMCash.text = mResult
        }
    }

    /**
     * Updates the message when connectDialog is already showing, so a repeated connecting callback
     * does not open a second dialog. If showing fails, any existing instance is dismissed.
     */
    private fun showKKMDialog() {
        try {
            if (connectDialog != null && connectDialog?.dialog != null && connectDialog!!.dialog.isShowing) {
                connectDialog!!.updateDialogMessage(Utils.getResourcesString(R.string.res_kkm_connecting))
            } else {
                connectDialog = DMNewWaitDialog
                        .newInstanceSpinner(null, Utils.getResourcesString(R.string.res_kkm_connecting), null)
                connectDialog!!.show(fragmentManager, "ConnectDialog")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            if (connectDialog != null) connectDialog!!.dismiss()
        }
    }

    /**
     * A null check plus try, because the callbacks that call this can arrive when no dialog was
     * ever created.
     */
    private fun hideKKMDialog() {
        try {
            if (connectDialog != null) connectDialog!!.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Запуск диалога ожидания ответа от ККМ
    private fun showGetStatusDialog() {
        try {
            if (connectDialog != null && connectDialog?.dialog != null && connectDialog!!.dialog.isShowing) {
                if (connectDialog != null) {
                    connectDialog!!.updateDialogMessage(Utils.getResourcesString(R.string.res_kkm_get_status))
                }
            } else {
                connectDialog = DMNewWaitDialog
                        .newInstanceSpinner(null, Utils.getResourcesString(R.string.res_kkm_get_status), null)
                connectDialog!!.show(fragmentManager, "ConnectDialog")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            if (connectDialog != null) connectDialog!!.dismiss()
        }
    }

    /**
     * Dismisses the report or session wait dialog if one was ever created.
     */
    private fun hideWaitDialog() {
        if (waitDialog != null) waitDialog?.dismiss()
    }

    /**
     * JOURNAL and CLOSE_SESSION work with any pay terminal. JOURNAL_SYNCH acts only on an
     * AzurePayTerminal.
     */
    enum class TypePayReport { JOURNAL, CLOSE_SESSION, JOURNAL_SYNCH }
}
