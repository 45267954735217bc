/*
 * Drives the KKM device chosen through DM_KKM (connecting, cheques and copies, reports, slips,
 * cash movements, sessions and status) from a companion object shared by the whole process, while
 * the Service instance only runs the check timer and schedules its own restart. The launching
 * entry points check and set the volatile isKKMIsBusy flag under the companion lock, launch a
 * coroutine on Main, and move blocking device calls to Dispatchers.IO; the flag stays set until
 * the task clears it. Failures go into error first, then through kkmListener, which updates
 * printChequeState and reposts events on Main. Opening and closing a session also write database
 * rows and sync-stack entries.
 */
package com.galnodex.datamobile.trade.common.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.SystemClock

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ExceptionSource
import com.galnodex.datamobile.trade.common.helpers.DMEnums.KKMPrintState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypeKKM
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFiscalPrintListener
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.BasePayment
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.KKMData
import com.galnodex.datamobile.trade.common.objects.KKMSession
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.objects.ZReport
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.interactors.FiscalPrintInteractor

import java.util.ArrayList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * As a started, unbound service it returns START_STICKY and re-arms the check timer on every start
 * command; device state lives in the companion, so it outlasts any single service instance.
 */
class FiscalPrintService : Service(), CoroutineScope {

    /**
     * Scope of the service instance; the device work in this file is launched in the companion's
     * scope instead.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    companion object : CoroutineScope {
        // Main plus SupervisorJob: a launched task that fails does not cancel the other running
        // tasks or the scope, so later launch calls keep working.
        override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

        private val kkmTag = "DMFiscalPrintService"
        // Held in the companion so it outlives a service instance; onStart replaces it, and
        // onDestroy and onTaskRemoved cancel it.
        internal var kkmTimer: CountDownTimer? = null

        val receivedRefundPayments = ArrayList<BasePayment>() // Доп. список для возвратных оплат для печати транкзакции
        @JvmField
        val receivedPayments = ArrayList<BasePayment>() // Доп. список оплат для печати транкзакции
        // receivedPayments is a @JvmField, so Kotlin generates no getter, and this explicit
        // function can use the name getReceivedPayments without a JVM signature clash.
        fun getReceivedPayments() = receivedPayments
        // Типы оплат
        @JvmField
        var typePay = TypePay.MIX
        // Same pattern as getReceivedPayments: with @JvmField no setter is generated, so this
        // explicit one does not clash.
        fun setTypePay(value: TypePay) { typePay = value }
        // Set to BUSY and back to FREE by printZReport and printCheckTask; getCurrentState exposes
        // it as a method.
        @JvmField
        var currentState = KKMPrintState.FREE
        fun getCurrentState() = currentState
        @JvmField
        var KKM: BaseKKM? = DM_KKM.getCurrentKKM()
        // ККМ, который последним вернул getKKM()
        var kkm: BaseKKM? = null
        // Written by printCheckTask after each cheque; printChequeCopy(number) reports this stored
        // value, not data about the copy itself.
        internal var chequeData: ChequeData? = null

        // ККМ занято. Выполняется любое физическое взаимодействие с ККМ
        @Volatile
        @JvmField
        var isKKMIsBusy = false
        // Together with the @JvmField, these accessors give Java callers both field and method
        // access to the same flag.
        fun isKKMIsBusy() = isKKMIsBusy
        fun setKKMIsBusy(value: Boolean) { isKKMIsBusy = value }
        var KKMIsBusy: Boolean
            get() = isKKMIsBusy
            // Renamed because the default setter for KKMIsBusy would be setKKMIsBusy(Boolean),
            // which already exists as the function above.
            @JvmName("setKKMIsBusyValue") set(value) { isKKMIsBusy = value }

        // Поток связанный с исключительными ситуациями ККМ
        internal var isCheckThreadBusy = false

        private var isShowWaitProgressDialog = false
        private var waitDialog: DMWaitDialog? = null

        private val waitDialogListener: DialogInterface.OnClickListener? = null

        // Последняя ошибка ККМ
        internal var error: Exception? = null

        // Кол-во документов, которых не пробили в ККМ
        internal var notSentChequeQty: Int? = 0

        // Листенер текущего состояния ККМ
        internal var onFiscalPrintListener: OnFiscalPrintListener? = null
            // An internal property's getter gets a mangled JVM name; @JvmName keeps it callable as
            // getOnFiscalPrintListener from Java.
            @JvmName("getOnFiscalPrintListener") get

        fun setOnFiscalPrintListener(listener: OnFiscalPrintListener?) {
            onFiscalPrintListener = listener
        }

        // When no device is held, this fetches the currently selected one as a side effect.
        // It returns false when none is selected.
        fun isConnected(): Boolean {
                if (KKM != null) {
                    if (KKM != null)
                        return KKM!!.isConnected
                } else {
                    KKM = DM_KKM.getCurrentKKM()
                    if (KKM != null)
                        return KKM!!.isConnected
                }

                return false
            }

        // Re-reads DM_KKM on every call and caches the result in kkm, so the object it returns can
        // differ from KKM if the selection changed after connectToKKM.
        fun getKKM(): BaseKKM? {
            kkm = DM_KKM.getCurrentKKM()
            return kkm
        }


        // Resets printChequeState before a new print, so an outcome left from an earlier cheque is
        // not taken as the result of the next one.
        fun prepare() {
            printChequeState = PrintChequeState.None
        }


        private fun onWaitDialogPositive(di: DialogInterface, i: Int) {
            if (waitDialogListener != null)
                waitDialogListener.onClick(di, i)
        }

        // Builds a spinner dialog and hands it to showWaitProgressDialog; every caller here passes
        // a non-null tag, which the !! requires.
        private fun showWaiting(title: String?, message: String?, button: String?, tag: String?) {
            val dialog = DMWaitDialog.newInstanceSpinner(title, message, button)
            showWaitProgressDialog(dialog, tag!!)
        }

        // Records the dialog as waitDialog and routes its positive button through
        // onWaitDialogPositive.
        fun showWaitProgressDialog(dialog: DMWaitDialog, tag: String) {
            isShowWaitProgressDialog = true
            waitDialog = dialog
            waitDialog!!.setOnPositiveListener(::onWaitDialogPositive)
        }

        // Catches any exception that escapes a coroutine launched with it (cheque, report and slip
        // printing) and passes only its message to onKKMError inside a new Exception, so the
        // original type and stack trace are not forwarded.
        private val printingExceptionHandler = CoroutineExceptionHandler { _, exception ->
            kkmListener.onKKMError(Exception(exception.message))
        }

        // Called from onStartCommand. It cancels any running timer before creating a new one, so
        // repeated starts do not leave the old timer running; the new timer is not started for the
        // ATOL150F device type, and any exception is swallowed.
        fun onStart() {
            try {
                kkmTimer?.cancel()
                kkmTimer = onStartTimer()
                if (Settings.KKM != TypeKKM.ATOL150F)
                    if (kkmTimer != null)
                        kkmTimer!!.start()
            } catch (e: Exception) {
            }

        }

        // The check and the set of isKKMIsBusy run under the companion lock, so when two callers
        // race here only one launches a task. The second call is dropped silently, not queued, and
        // the flag stays set until the launched task clears it.
        @Synchronized
        fun startDisconnectFromKKM() {
            if (!isKKMIsBusy) {
                isKKMIsBusy = true
                launch { startDisconnectFromKKMTask() }
            }
        }


        // Same busy gate as startDisconnectFromKKM; a call made while another operation runs is
        // ignored.
        @Synchronized
        fun startReconnectFromKKM() {
            if (!isKKMIsBusy) {
                isKKMIsBusy = true
                launch { startReconnectFromKKMTask() }
            }
        }

        // Returns true at once when isConnected() already reports a connection, and then no
        // connecting events fire. Otherwise it refreshes KKM from DM_KKM, runs initialization
        // before connect, and brackets the attempt with onKKMConnecting and onKKMConnected. It
        // either returns true or throws, so callers rely on the exception, not on the result.
        @Synchronized
        @Throws(KKMException::class)
        internal fun connectToKKM(): Boolean {
            if (!isConnected()) {
                // This driver and pay-terminal combination is refused before any device call is
                // made.
                if (Settings.KKM == TypeKKM.ATOL_UNIVERSAL &&
                    (Settings.PAY_TERMINAL_TYPE_DEVICE.equals("Атол 60Ф") || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F)) {
                    throw KKMException(
                        "Ошибка. Нельзя подключиться с данным драйвером к ККТ Атол 60Ф"
                    )
                }
                kkmListener.onKKMConnecting()

                // Refreshed here so that a device chosen since the last connection is used; a null
                // selection ends in a KKMException.
                KKM = DM_KKM.getCurrentKKM()
                if (KKM != null) {
                    if (KKM != null)
                        KKM!!.initialization(Core.getContext())
                } else {
                    throw KKMException("ККМ не выбран")
                }
                if (KKM != null) {
                    if (KKM != null)
                        KKM!!.connect()
                }
                kkmListener.onKKMConnected()
            }

            return true
        }

        @Synchronized
        @Throws(KKMException::class)
        internal fun disconnectFromKKM(): Boolean {

            // Listeners hear of the disconnect before disconnect() runs, so they are told even if
            // the device call then throws.
            kkmListener.onKKMDisconnected()

            if (KKM != null) {
                if (KKM != null)
                    KKM!!.disconnect()
            }

            // Clearing KKM makes the next isConnected or connectToKKM fetch the current device
            // from DM_KKM again.
            KKM = null

            return true
        }

        // Only when the busy gate lets the call through does onKKMChequeCopyPrinting fire, which
        // sets printChequeState to InProcess(true).
        @Synchronized
        fun printChequeCopy(mChequeData: ChequeData) {
            if (!isKKMIsBusy) {
                LogManager.writeLogIfNeed(LogTag.CHECKOUT, "printChequeCopy: printCheque chequeData=$mChequeData")
                kkmListener.onKKMChequeCopyPrinting()

                isKKMIsBusy = true
                launch { printChequeCopyTask(mChequeData) }
            }
        }

        // Runs in the caller's coroutine instead of launching one. It sets the busy flag around
        // printCheckCopy(number) and clears it before notifying, so a listener can start the next
        // operation from its callback.
        suspend fun printChequeCopy(number: Int) {

            if (isKKMIsBusy)
                return

            LogManager.writeLogIfNeed(LogTag.CHECKOUT, "printChequeCopy: printCheque number=$number")

            kkmListener.onKKMChequeCopyPrinting()
            isKKMIsBusy = true
            val result: Boolean = printCheckCopy(number)
            isKKMIsBusy = false

            if (result)
                kkmListener.onKKMChequePrintingSuccess(chequeData)

            else
                kkmListener.onKKMChequeCopyError(error, chequeData)

        }

        // DD may be any ArrayList; printCheckTask casts it to the detail list that matches the
        // document's runtime class, for example a Delivery with a list of DeliveryDetail.
        @Synchronized
        fun <BD : BaseDocument, DD : ArrayList<*>> printCheque(doc: BD, details: DD) {

            if (!isKKMIsBusy) {
                LogManager.writeLogIfNeed(LogTag.CHECKOUT, "FiscalPrintService: printCheque doc.number=${doc.number}")
                kkmListener.onKKMChequePrinting()

                isKKMIsBusy = true
                // Launched with printingExceptionHandler, so an exception that escapes the task
                // reaches onKKMError instead of the default uncaught handler.
                launch(printingExceptionHandler) {
                    printChequeTask(doc, details)
                }
            }
        }

        @Synchronized
        fun printReport(typeReport: Int) {
            if (!isKKMIsBusy) {
                isKKMIsBusy = true
                launch(printingExceptionHandler) {
                    printReportTask(typeReport)
                }
            }
        }

        // Closes the session through printReportCoroutine(1) on IO and opens a new one only if
        // that succeeded; a failed close has already been reported by printReportCoroutine.
        suspend fun closeAndOpenKKM() {

            if (isKKMIsBusy)
                return

            isKKMIsBusy = true
            val closed = withContext(Dispatchers.IO) { closeAndOpenKKMTask() }
            isKKMIsBusy = false
            if (!closed)
                return

            // The flag was cleared after the close, so it is checked again; if another operation
            // took the device in between, no new session is opened.
            if (!isKKMIsBusy) {
                isKKMIsBusy = true
                // Success is reported here; openSessionCoroutineTask reports a failure itself
                // through onKKMError.
                val opened = openSessionCoroutine()
                isKKMIsBusy = false
                if (opened)
                    kkmListener.onKKMSessionOpenedSuccess()
            }
        }

        // Same busy gate; the task is launched with printingExceptionHandler, as for cheques and
        // reports.
        @Synchronized
        fun printSlip(mData: SlipData?) {
            if (!isKKMIsBusy) {
                isKKMIsBusy = true
                kkmListener.onKKMSlipPrinting()
                launch(printingExceptionHandler) {
                    printSlipTask(mData)
                }
            }
        }

        // The launched task runs cashIncomeCoroutine and clears the flag before reporting the
        // outcome.
        @Synchronized
        fun cashIncome(value: Double) {
            if (!isKKMIsBusy) {
                kkmListener.onKKMCashIncoming()
                isKKMIsBusy = true
                launch { cashIncomeTask(value) }
            }
        }

        @Synchronized
        fun cashOutcome(mValue: Double) {
            if (!isKKMIsBusy) {
                kkmListener.onKKMCashOutcoming()
                isKKMIsBusy = true
                launch { cashOutcomeTask(mValue) }
            }
        }

        @Synchronized
        fun openSession() {


            if (!isKKMIsBusy) {
                isKKMIsBusy = true
                launch { openSessionTask() }
            }
        }

        @Synchronized
        fun getStatus() {

            if (!isKKMIsBusy) {
                kkmListener.onKKMGettingStatus()
                isKKMIsBusy = true
                launch { getStatusTask() }
            }
        }

        // Needs an existing connection and does not connect by itself. It marks isCheckThreadBusy
        // instead of isKKMIsBusy, so it does not wait for a running print, and it skips ATOL150F
        // as onStart does.
        @Synchronized
        fun startCheckState() {
            if (!isConnected())
                return

            if (Settings.KKM != TypeKKM.ATOL150F)
            {
                isCheckThreadBusy = true
                launch { startCheckStateTask() }
            }
        }



        // The suspend functions carry no @Synchronized (Kotlin 2 refuses it there); it held the lock
        // only until the first suspension, so it never serialized the IO work inside withContext.
        internal suspend fun reconnectToKKM(): Boolean = withContext(Dispatchers.IO) { reconnectToKKMTask() }

        internal suspend fun disconnectToKKM(): Boolean = withContext(Dispatchers.IO) { disconnectToKKMTask() }

        internal suspend fun <BD : BaseDocument, DD : ArrayList<*>> printCheck(doc: BD, details: DD): Boolean = withContext(
            Dispatchers.IO) { printCheckTask(doc, details) }

        internal suspend fun printCheckCopy(chequeData: ChequeData?): Boolean = withContext(Dispatchers.IO) { printCheckCopyTask(chequeData) }

        internal suspend fun printCheckCopy(number: Int): Boolean = withContext(Dispatchers.IO) { printCheckCopyNumberTask(number) }



        // Records the waiting dialog on the calling thread before switching to IO for the device
        // work.
        internal suspend fun printSlipCoroutine(mSlipData: SlipData?): Boolean {
            showWaiting(null, Utils.getResourcesString(R.string.res_state_printslip), null, "DoPayDialog")
            return withContext(Dispatchers.IO) { printSlipCoroutineTask(mSlipData) }
        }


        // Returns null when the status read fails; the cause is left in error.
        internal suspend fun getStatusCoroutine(): KKMData? = withContext(Dispatchers.IO) { getStatusCoroutineTask() }



        // Same order as printSlipCoroutine: dialog first, then the device call on IO.
        internal suspend fun cashIncomeCoroutine(value: Double): Boolean {
            showWaiting(null, Utils.getResourcesString(R.string.res_kkm_cash_incoming),
                    Utils.getResourcesString(R.string.res_cancel), "GetStatusDialog")

            return withContext(Dispatchers.IO) { cashIncomeCoroutineTask(value) }
        }

        internal suspend fun cashOutcomeCoroutine(mValue: Double): Boolean {
            showWaiting(null, Utils.getResourcesString(R.string.res_kkm_cash_outcoming),
                    Utils.getResourcesString(R.string.res_cancel), "GetStatusDialog")

            return withContext(Dispatchers.IO) { cashOutcomeCoroutineTask(mValue) }

        }


        // Reads the counters, serial and session number from KKM before reportZ runs, so the
        // stored ZReport describes the state before the report. The row is inserted only after
        // reportZ returns, so a failed report stores nothing. lastSentDate is filled only while
        // unsent cheques remain (for example notSentQty 3, but not 0). With no KKM the !! throws,
        // which printReportCoroutine catches as a failure.
        @Synchronized
        @Throws(KKMException::class)
        private fun buildZReport() {
            val interactor = FiscalPrintInteractor()
            val report = ZReport()

            report.date = Utils.getCurrentDateTime()
            report.cashierName = Core.getCashierName()
            report.notSentQty = (if (KKM != null) KKM!!.notSentChequeQty else null)!!
            if (report.notSentQty > 0)
                report.lastSentDate = if (KKM != null) KKM!!.dateSentLastCheque else null

            report.chequeQty = (if (KKM != null) KKM!!.chequesQtyOnSession else null)!!
            report.sessionNumber = (if (KKM != null) KKM!!.sessionNumber else null)!!
            report.kkmNumber = if (KKM != null) KKM!!.deviceSN else null
            if (KKM != null)
                KKM!!.reportZ()
            interactor.insertZReportInDB(report)
        }


        // type picks the report: 1 prints the Z report through buildZReport and closes the local
        // session row, 2 calls reportX, 42 calls reportBalanceState, and 45 calls reportOFD.
        // Connecting comes first for every type.
        @Synchronized
        internal fun printReportCoroutine(type: Int): Boolean {
            try {
                connectToKKM()

                if (type == 1) {
                    val session = KKMSession()
                    // Captured before buildZReport runs reportZ, so it is the session number as it
                    // stood before the report.
                    session.kkmSessionNumber = if (KKM != null) KKM!!.sessionNumber else 0
                    buildZReport()

                    val interactor = FiscalPrintInteractor()

                    session.dateFinish = Utils.getCurrentDateTime()
                    // Looks up the local row stored with this session number, such as the one
                    // written by openSessionCoroutineTask; when no row matches, the id falls back
                    // to 0.
                    session.innerId = interactor.getRowIdByKKMSessionNumber(session.kkmSessionNumber)?.toInt() ?: 0
                    interactor.updateDateFinishKKMSessionInDB(session)
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(SQLiteDB.TABLE_KKMSessions, DMEnums.SyncStackOperations.UPDATE, "", session.innerId)
                } else if (type == 42) {
                    if (KKM != null) KKM!!.reportBalanceState()
                } else if (type == 2) {
                    if (KKM != null) KKM!!.reportX()
                } else if (type == 45) {
                    if (KKM != null) KKM!!.reportOFD()
                }

                // Any other type only connects and still returns true.
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                error = e
                kkmListener.onKKMError(e)
            }

            return false
        }


        internal suspend fun openSessionCoroutine(): Boolean {
            showWaiting(null, Utils.getResourcesString(R.string.res_state_kkm_opening_session),
                    Utils.getResourcesString(R.string.res_cancel), "GetStatusDialog")

            return withContext(Dispatchers.IO) { openSessionCoroutineTask() }
        }

        internal suspend fun checkQtyNotSendedDocsCoroutine() : Boolean = withContext(Dispatchers.IO) { checkQtyNotSendedDocsCoroutineTask() }


        @Synchronized
        fun init() {
            start()
        }

        // Starts the service with an explicit intent, so the added category does not change which
        // component receives it. Errors, such as a start the system refuses while the app is in
        // the background, are only printed.
        @Synchronized
        fun start() {
            try {
                if (App.context != null) {
                    val intent = Intent(App.context, FiscalPrintService::class.java)
                    intent.addCategory(kkmTag)
                    App.context.startService(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        @Synchronized
        fun stop() {
            try {
                App.context.stopService(Intent(App.context, FiscalPrintService::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // stop runs before init, so the service goes through onDestroy and a fresh onStartCommand,
        // which rebuilds the timer.
        @Synchronized
        fun restart() {
            stop()
            init()
        }

        // Prints the Z report without writing a ZReport or updating the session row, and it does
        // not touch isKKMIsBusy. currentState returns to FREE in finally on every path. Failures
        // become a toast and the stored error, with no listener event.
        suspend fun printZReport(): Boolean {
            var result = false
            try {
                currentState = DMEnums.KKMPrintState.BUSY
                connectToKKM()
                // Печатаем отчет "Z"
                getKKM()?.reportZ()


                result = true
            } catch (e: Exception) {
                Utils.showToastAsync(e.message)
                error = e

            } finally {
                currentState = DMEnums.KKMPrintState.FREE
            }
            return result
        }

        // Таймер проверки неотправленных документов, перезапускает себя сам (KkmCheckTimer).
        private fun onStartTimer(): CountDownTimer = KkmCheckTimer()

        //region Задачи, запускаемые из методов выше

        private suspend fun closeAndOpenKKMTask(): Boolean = withContext(Dispatchers.IO) {
            // Returns the result of printReportCoroutine, so false means the Z report or the
            // session update failed and was already reported.
            printReportCoroutine(1)
        }

        // Reads the unsent count only while connected and leaves it unchanged otherwise. The
        // returned value is false on every path, so callers read notSentChequeQty instead.
        private suspend fun checkQtyNotSendedDocsCoroutineTask(): Boolean = withContext(Dispatchers.IO) {

            try {

                if(isConnected()) {

                    // A null from getKKM() stores null, which the zero check below treats as not
                    // zero, so no disconnect follows.
                    notSentChequeQty = getKKM()?.notSentChequeQty

                    // Drop the connection once nothing is left to send and the device is idle
                    if(!isKKMIsBusy && notSentChequeQty == 0)
                        disconnectFromKKM()
                }

            }catch (ex: Exception)
            {
                error = ex
            }

            false
        }

        // Errors from disconnectFromKKM are kept in error; the result is false either way.
        private suspend fun disconnectToKKMTask(): Boolean = withContext(Dispatchers.IO) {

            try {

                disconnectFromKKM()

            }catch (ex: Exception)
            {
                error = ex
            }

            false
        }

        // Each getter goes through a fresh getKKM() call; a null device makes !! throw, which
        // lands in the generic catch and shows a toast.
        private suspend fun getStatusCoroutineTask(): KKMData? = withContext(Dispatchers.IO)
        {
            var result: KKMData? = null

            try {
                connectToKKM()
                val kkmd = KKMData()
                kkmd.currentMode = getKKM()!!.currentMode
                kkmd.sessionNumber = getKKM()!!.sessionNumber
                kkmd.sessionStatus = getKKM()!!.shiftStatus
                kkmd.cashInCashbox = getKKM()!!.cashInCashBox
                kkmd.batteryLevel = getKKM()!!.batteryLevel
                result = kkmd
            } catch (ex: KKMException){
                error = ex
            }
            catch (ex: Exception){
                Utils.showToastAsync(ex.message)
                error = ex
            }
            result
        }

        // connectToKKM runs first, so a failed connection skips the cash operation and leaves the
        // result false.
        private suspend fun cashIncomeCoroutineTask(value: Double): Boolean = withContext(Dispatchers.IO) {

            var result = false

            try {

                connectToKKM()
                kkmListener.onKKMCashIncoming()
                getKKM()?.cashIncome(value)
                result = true

            }catch (ex: KKMException){
                error = ex
            }
            catch (ex: Exception){
                Utils.showToastAsync(ex.message)
                error = ex
            }
            result
        }

        // The result is the device's own return value; a null device yields false through the ==
        // true comparison.
        private suspend fun cashOutcomeCoroutineTask(mValue: Double): Boolean = withContext(Dispatchers.IO) {

            var result = false

            try {

                connectToKKM()
                kkmListener.onKKMCashOutcoming()
                result =  getKKM()?.cashOutcome(mValue) == true

            }catch (ex: KKMException){
                error = ex
            }
            catch (ex: Exception){
                Utils.showToastAsync(ex.message)
                error = ex
            }
            result
        }

        // Clears the busy flag before notifying, so the listener can start another operation from
        // its callback; a null status is reported with the error stored by getStatusCoroutineTask.
        private suspend fun getStatusTask() {
                val kkmData = getStatusCoroutine()
                isKKMIsBusy = false

                if (kkmData !=null)
                    kkmListener.onKKMStatusWasGetSuccess(kkmData)
                else
                    kkmListener.onKKMStatusWasGetError(error)
        }

        // Same order as getStatusTask: the flag is cleared first, then success or the stored error
        // is reported.
        private suspend fun cashIncomeTask(value: Double)
        {
                val result = cashIncomeCoroutine(value)

                isKKMIsBusy = false

                if (result)
                    kkmListener.onKKMCashIncomingSuccess()
                else
                    kkmListener.onKKMError(error)
        }


        private suspend fun cashOutcomeTask(mValue: Double)
        {
                val result = cashOutcomeCoroutine(mValue)
                isKKMIsBusy = false
                if (result)
                    kkmListener.onKKMCashOutcomingSuccess()
                else
                    kkmListener.onKKMError(error)
        }

        // After the device opens the session, this stores a KKMSession row with the start time,
        // the user's server id, the serial and the session number, using 0 or an empty string when
        // a value is missing. The sync-stack entry takes the table's last autoincrement id, so it
        // has to follow the insert directly. Failures are reported here through onKKMError.
        private suspend fun openSessionCoroutineTask(): Boolean {
            var result = false

            try {
                connectToKKM()
                getKKM()?.openSession()

                val interactor = FiscalPrintInteractor()
                val kkmSession = KKMSession()
                kkmSession.dateStart = Utils.getCurrentDateTime()
                kkmSession.userServerId = Core.currentUser?.serverID ?: 0
                kkmSession.kkmNumber = getKKM()?.deviceSN ?: ""
                kkmSession.kkmSessionNumber = getKKM()?.sessionNumber?: 0
                interactor.insertKKMSessionInDB(kkmSession)

                // Пишем в SyncStack
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(SQLiteDB.TABLE_KKMSessions,
                        DMEnums.SyncStackOperations.INSERT, "",
                        SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_KKMSessions))
                }

                result = true

            } catch (e: Exception) {
                e.printStackTrace()
                error = e
                kkmListener.onKKMError(e)
            }
            return result
        }

        // Holds currentState at BUSY from the connection onward; finally sets it back to FREE on
        // every path.
        @Suppress("UNCHECKED_CAST")
        private suspend fun printCheckTask(doc: BaseDocument, details: ArrayList<*>?): Boolean {
            // Результат показывает успешность печати.
            try {
                currentState = DMEnums.KKMPrintState.BUSY
                connectToKKM()

                // Если работаем в Атол онлайн - инитим профиль и вызываем ребилд.
                // Это делается для любых видов документов (продажи, возвраты, т.д.).
                val atolOnlineKKM = DM_KKM.getCurrentKKM()

                // For an AtolOnline device the profile is set from doc before rebuild, and
                // onKKMChequePrinting fires between the two steps; other devices only get the
                // notification.
                if (atolOnlineKKM is AtolOnline) {

                    // Инитим настройки под нужный профиль.
                    atolOnlineKKM.initProfile(doc)
                    kkmListener.onKKMChequePrinting()

                    // Пробуем ребилдить.
                    atolOnlineKKM.rebuild()
                }
                else {
                    kkmListener.onKKMChequePrinting()
                }

                // Смотрим что за документ печатаем и вызываем соответв.печать.
                when (doc) {
                    is Delivery ->
                        getKKM()?.printDeliveryCheck(doc, details as ArrayList<DeliveryDetail>?)

                    is DeliveryRefund ->
                        getKKM()?.printDeliveryRefundCheck(doc, details as ArrayList<DeliveryRefundDetail>?)

                    is Order ->
                        getKKM()?.printOrderCheck(doc, details as ArrayList<OrderDetail>?)

                    is OrderRefund ->
                        getKKM()?.printOrderRefundCheck(doc, details as ArrayList<OrderRefundDetail>?)

                    else -> {
                        // Ничего не печатаем.
                    }
                }

                // Запоминаем информацию по пробитому чеку.
                chequeData = ChequeData(
                    getKKM()?.deviceSN,
                    getKKM()?.sessionNumber!!,
                    getKKM()?.chequesQtyOnSession!!,
                    Utils.getCurrentDateTime()
                )

                // After printing, chequeData is built from the device's serial, session number and
                // cheque count; a null device makes the !! throw, which lands in the generic
                // catch.
                return true

            } catch (e: KKMException) {
                error = e

            } catch (e: Exception) {
                // IncomingExternalIdAlreadyExistsException у Атола онлайн не показываем.
                if (e.message.isNullOrEmpty().not() && e !is AtolOnline.IncomingExternalIdAlreadyExistsException)
                    // Only non-empty messages are shown, and
                    // IncomingExternalIdAlreadyExistsException is never shown, but every exception
                    // is still stored in error.
                    Utils.showToastAsync(e.message)
                error = e

            } finally {
                currentState = DMEnums.KKMPrintState.FREE

            }
            return false
        }

        // chequeData serves only as a presence check; the device is asked for a copy of its last
        // cheque, not of the cheque described by the argument.
        private suspend fun printCheckCopyTask(chequeData: ChequeData?): Boolean {
            var result = false
            try {
                connectToKKM()
                chequeData?.let { getKKM()?.printCopyLastCheque() }
                result = true

            } catch (e: KKMException) {
                error = e

            } catch (e: Exception) {
                Utils.showToastAsync(e.message)
                error = e
            }
            return result
        }

        // Asks the device for a copy of the cheque with this number; errors follow the same
        // KKMException and toast split.
        private suspend fun printCheckCopyNumberTask(number: Int): Boolean {

            var result = false
            try {
                connectToKKM()
                getKKM()?.printCopyCheque(number)
                result = true

            } catch (e: KKMException) {
                error = e

            } catch (e: Exception) {
                Utils.showToastAsync(e.message)
                error = e
            }
            return result
        }

        // Тела остальных задач лежат в соседних файлах (Print*Body.kt, *Body.kt, Start*.kt)
        private suspend fun printChequeTask(doc: BaseDocument, details: ArrayList<*>) = printChequeBody(doc, details)
        private suspend fun printChequeCopyTask(chequeData: ChequeData) = printChequeCopyBody(chequeData)
        private suspend fun printReportTask(typeReport: Int) = printReportBody(typeReport)
        private suspend fun printSlipTask(slipData: SlipData?) = printSlipBody(slipData)
        private suspend fun printSlipCoroutineTask(slipData: SlipData?) = printSlipCoroutineBody(slipData)
        private suspend fun reconnectToKKMTask() = reconnectToKKMBody()
        private suspend fun startCheckStateTask() = startCheckStateBody()
        // Qualified with the package because the companion's own openSession() would otherwise win
        // name resolution and call itself; the same holds for the two lines below.
        private suspend fun openSessionTask() = com.galnodex.datamobile.trade.common.services.openSession()
        private suspend fun startDisconnectFromKKMTask() = com.galnodex.datamobile.trade.common.services.startDisconnectFromKKM()
        private suspend fun startReconnectFromKKMTask() = com.galnodex.datamobile.trade.common.services.startReconnectFromKKM()

        // Передача событий внешнему слушателю onFiscalPrintListener (Notify*.kt)
        private suspend fun kkmConnectingTask() = notifyKkmConnecting()
        private suspend fun kkmConnectedTask() = notifyKkmConnected()
        private suspend fun kkmDisconnectedTask() = notifyKkmDisconnected()
        private suspend fun kkmErrorTask(e: Exception?) = notifyKKMError(e)
        private suspend fun kkmGettingStatusTask() = notifyKKMGettingStatus()
        private suspend fun kkmStatusWasGetSuccessTask(data: KKMData?) = notifyKKMStatusWasGetSuccess(data)
        private suspend fun kkmStatusWasGetErrorTask(e: Exception?) = notifyKKMStatusWasGetError(e)
        private suspend fun kkmSessionOpenedSuccessTask() = notifyKKMSessionOpenedSuccess()
        private suspend fun kkmReportPrinteredSuccessTask() = notifyKKMReportPrinteredSuccess()
        private suspend fun kkmCashIncomingTask() = notifyKkmCashIncoming()
        private suspend fun kkmCashIncomingSuccessTask() = notifyKkmCashIncomingSuccess()
        private suspend fun kkmCashOutcomingTask() = notifyKkmCashOutcoming()
        private suspend fun kkmCashOutcomingSuccessTask() = notifyKkmCashOutcomingSuccess()
        private suspend fun kkmChequePrintingTask() = notifyKkmChequePrinting()
        private suspend fun kkmChequePrintingSuccessTask(chequeData: ChequeData?) = notifyKkmChequePrintingSuccess(chequeData)
        private suspend fun kkmChequeCopyPrintingTask() = notifyKkmChequeCopyPrinting()
        private suspend fun kkmChequeCopyErrorTask(e: Exception?, chequeData: ChequeData?) = notifyKkmChequeCopyError(e, chequeData)
        private suspend fun kkmSlipPrintingTask() = notifyKKMSlipPrinting()
        private suspend fun kkmSlipPrintingCancelTask(isSuccess: Boolean, slipData: SlipData?) = notifyKKMSlipPrintingCancel(isSuccess, slipData)

        //endregion

        private const val TIMER_PERIOD = (60 * 1000).toLong()
        // Internal listener that all the code here calls. Callbacks that track printing first
        // update printChequeState on the calling thread, then every callback posts its notify
        // function to Main with launch, so IO-thread callers never call the external listener
        // directly.
        internal var kkmListener: OnFiscalPrintListener = object : OnFiscalPrintListener {
            override fun onKKMSessionOpenedSuccess() {
                launch(Dispatchers.Main) { kkmSessionOpenedSuccessTask() }
            }

            override fun onKKMReportPrinteredSuccess() {
                launch(Dispatchers.Main) { kkmReportPrinteredSuccessTask() }
            }

            override fun onKKMStatusWasGetError(e: Exception?) {
                launch(Dispatchers.Main) { kkmStatusWasGetErrorTask(e) }
            }

            override fun onKKMCashIncoming() {
                launch(Dispatchers.Main) { kkmCashIncomingTask() }
            }

            override fun onKKMCashOutcoming() {
                launch(Dispatchers.Main) { kkmCashOutcomingTask() }
            }

            override fun onKKMCashIncomingSuccess() {
                launch(Dispatchers.Main) { kkmCashIncomingSuccessTask() }
            }

            override fun onKKMCashOutcomingSuccess() {
                launch(Dispatchers.Main) { kkmCashOutcomingSuccessTask() }
            }

            override fun onKKMConnecting() {
                launch(Dispatchers.Main) { kkmConnectingTask() }
            }

            override fun onKKMConnected() {
                launch(Dispatchers.Main) { kkmConnectedTask() }
            }

            override fun onKKMDisconnected() {
                launch(Dispatchers.Main) { kkmDisconnectedTask() }
            }

            override fun onKKMError(e: Exception?) {
                // State is set before the event is posted, so anyone polling printChequeState sees
                // the error at once. An exception with a message is logged, and one whose message
                // contains the fixed substring checked here also drops the connection; a failure
                // of that disconnect is ignored.
                printChequeState = PrintChequeState.Error(e, null, false)
                if (e?.message != null) {
                    ExceptionModel.logException(ExceptionSource.KKM, e)
                    try {
                        if (e.message?.contains("не включено") == true)
                            disconnectFromKKM()
                    } catch (ignored: Exception) {}
                }
                launch(Dispatchers.Main) { kkmErrorTask(e) }
            }

            override fun onKKMChequeCopyError(e: Exception?, chequeData: ChequeData?) {
                // Like onKKMError, but it marks the error as a copy, keeps the chequeData, and
                // does not log the exception.
                printChequeState = PrintChequeState.Error(e, chequeData, true)
                try {
                    if (e?.message?.contains("не включено") == true)
                        disconnectFromKKM()
                } catch (ignored: Exception) {}
                launch(Dispatchers.Main) { kkmChequeCopyErrorTask(e, chequeData) }
            }

            override fun onKKMChequePrinting() {
                printChequeState = PrintChequeState.InProcess(false)
                launch(Dispatchers.Main) { kkmChequePrintingTask() }
            }

            override fun onKKMSlipPrinting() {
                launch(Dispatchers.Main) { kkmSlipPrintingTask() }
            }

            override fun onKKMChequeCopyPrinting() {
                printChequeState = PrintChequeState.InProcess(true)
                launch(Dispatchers.Main) { kkmChequeCopyPrintingTask() }
            }

            override fun onKKMSlipPrintingCancel(isSuccess: Boolean, slipData: SlipData?) {
                launch(Dispatchers.Main) { kkmSlipPrintingCancelTask(isSuccess, slipData) }
            }

            override fun onKKMChequePrintingSuccess(chequeData: ChequeData?) {
                printChequeState = PrintChequeState.Success(chequeData)
                launch(Dispatchers.Main) { kkmChequePrintingSuccessTask(chequeData) }
            }

            override fun onKKMGettingStatus() {
                launch(Dispatchers.Main) { kkmGettingStatusTask() }
            }

            override fun onKKMStatusWasGetSuccess(data: KKMData?) {
                launch(Dispatchers.Main) { kkmStatusWasGetSuccessTask(data) }
            }
        }

        // Written only by the kkmListener callbacks and prepare; the private setter leaves it
        // read-only outside the companion.
        var printChequeState: PrintChequeState = PrintChequeState.None
            private set

    }

    /**
     * Outcome of the latest cheque or copy print: None after prepare, InProcess while printing,
     * Success with the stored cheque data, and Error with the exception; isCopy separates copies
     * from originals.
     */
    sealed class PrintChequeState {
        object None : PrintChequeState()
        data class InProcess(val isCopy: Boolean) : PrintChequeState()
        data class Success(val chequeData: ChequeData?) : PrintChequeState()
        data class Error(val ex: Exception?, val chequeData: ChequeData?, val isCopy: Boolean) : PrintChequeState()
    }

    /**
     * Returns null, so the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The timer lives in the companion, so it must be cancelled here or it would keep firing after
     * the service is gone.
     */
    override fun onDestroy() {
        kkmTimer?.cancel()
        kkmTimer = null
        super.onDestroy()
    }

    /**
     * When the app's task is removed, this cancels the timer and schedules a one-shot restart of
     * the service 1000 ms later on the elapsed-realtime clock, which does not wake the device.
     * FLAG_IMMUTABLE exists only from API 23, hence the version check, and Android 12 and later
     * require a mutability flag. Any failure is ignored, and the superclass call still runs.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        try {
            if (kkmTimer != null) {
                kkmTimer!!.cancel()
            }
            kkmTimer = null
            val restartServiceIntent = Intent(Core.getContext(), javaClass)
            restartServiceIntent.setPackage(packageName)
            val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_ONE_SHOT
            }
            val restartServicePendingIntent = PendingIntent.getService(Core.getContext(), 1, restartServiceIntent, flags)
            val alarmService = Core.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent
            )
        } catch (ignored: Exception) {
        }

        super.onTaskRemoved(rootIntent)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; each start,
     * including that recreation, rebuilds the timer through onStart.
     */
    override fun onStartCommand(mIntent: Intent?, flags: Int, startId: Int): Int {
        onStart()
        return Service.START_STICKY
    }
}
