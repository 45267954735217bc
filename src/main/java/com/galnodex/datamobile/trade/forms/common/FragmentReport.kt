/*
 * Shows the current user's end-of-shift summary for delivery and seller work on two swipeable
 * tabs, and sends that summary to the server. Opening the screen builds a Report on an IO thread
 * from local counts and payment sums, then binds it into ReportPagerAdapter. The send button runs
 * a chain of confirmation steps (pending FINISH sync records, then unfixed taken documents) before
 * sendReportCoroutines. That method synchronizes pending changes, uploads the report with the
 * server IDs of related records, stores it locally and deletes the uploaded records from the
 * device. The fragment's `report` field is shared by the builder, the sender and the adapter, so a
 * report must have been built before a send starts.
 */
package com.galnodex.datamobile.trade.forms.common

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.interactors.GetSettingsFromServerUseCase
import com.galnodex.datamobile.trade.interactors.common.FragmentReportInteractor
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The fragment is its own coroutine scope, so each `launch` in this class starts on the main
 * thread and belongs to this fragment's job.
 */
class FragmentReport : DMBaseFragment(), CoroutineScope {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope.
     * onDestroy cancels this whole context.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()


    /**
     * Holds every database and server operation used for building, fixing and sending the report.
     */
    val interactor = FragmentReportInteractor()
    private val getDeviceSettingsFromServerUseCase = GetSettingsFromServerUseCase()
    /**
     * Read only to find pending sync records before a send starts.
     */
    private val syncStackLocalRepo = SyncStackLocalRepo()

    private lateinit var btnDeliveryReportSend: Button
    private lateinit var tlReportPages: TabLayout
    private lateinit var vpReportPages: ViewPager
    private lateinit var mReportPagerAdapter: ReportPagerAdapter

    private var mCurrentState: DMEnums.GUIDState? = null

    var report: Report? = null
    /**
     * Set in onDestroy and checked at the start of launched blocks, so no new report work begins
     * once the fragment is destroyed.
     */
    var isCoroutineCanceled: Boolean = false
    /**
     * Progress dialog created by showWaitDialog and reused while it is still showing.
     */
    var syncDialog: ProgressDialog? = null

    /**
     * The whole setup runs inside one try. Any exception, including `context!!` on a detached
     * fragment, is printed and a null view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        try {
            val rootView = inflater.inflate(R.layout.common_fragment_report, container, false)

            parentActivity.initToolbar(
                    Utils.getResourcesString(R.string.delivery_sidebar_report),
                    null,
                    R.menu.delivery_toolbar_report,
                    R.mipmap.ic_menu_white
            )

            // Returning true marks the history item as handled. Any other menu item returns false
            // and is left to the default handling.
            setToolbarOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.delivery_toolbar_report_show_history -> {
                        parentActivity.setFragment(FragmentReportHistory(), null, parentActivity.TAG_FRAGMENT, true)
                        true
                    }
                    else -> false
                }
            }

            btnDeliveryReportSend = rootView.findViewById(R.id.btnDeliveryReportSend)
            tlReportPages = rootView.findViewById(R.id.tlReportPages)
            vpReportPages = rootView.findViewById(R.id.vpReportPages)

            // The adapter inflates both tab pages once, here, and keeps them for the fragment's
            // lifetime.
            mReportPagerAdapter = ReportPagerAdapter(context!!)
            vpReportPages.adapter = mReportPagerAdapter
            // The tabs take their count and titles from the adapter: two tabs, titled by
            // getPageTitle.
            tlReportPages.setupWithViewPager(vpReportPages)

            // обновляем данные
            updateContent()

            // A send is refused in demo mode and when there is no network. Otherwise the user must
            // confirm before tryToSendReport starts the checks.
            btnDeliveryReportSend.setOnClickListener {

                if(!Settings.USE_DEMO_DB) {

                    // проверяем сеть
                    if (!Utils.isNetworkConnected(Core.getContext())) {
                        Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
                        return@setOnClickListener
                    }

                    // вопрос отправить отчет
                    val dialog = DMYesNoDialog.newInstance(null, Utils.getResourcesString(R.string.res_state_delivery_report_send_question))
                    // Not cancelable, so the dialog closes only through Yes or No. No does
                    // nothing.
                    dialog.isCancelable = false

                    dialog.setPositiveButtonClick { _, _ ->

                        tryToSendReport()
                    }

                    dialog.setNegativeButtonClick { _, _ -> }

                    dialog.show(fragmentManager, "DialogSendReport")
                } else {
                    Utils.showError(Utils.getResourcesString(R.string.res_error_is_demo), Utils.getResourcesString(R.string.res_error_is_demo))
                }
            }

            return rootView
        }
        catch(e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Попытка отправить отчет на сервер
     * Перед отправкой, проверим накладные. Если есть незакрытые ручным способом накладные, предложим закрыть их
     */
    private fun tryToSendReport() {
        // The order is fixed: the sync-stack warning comes first, then the unfixed-documents
        // offer, then sendReport. Declining the sync-stack warning ends the chain, while either
        // answer to the fix offer still leads to the send.
        checkForSyncStackData {
            checkForFixDocs {
                sendReport()
            }
        }
    }

    /**
     * The warning appears only if a pending sync record has the FINISH operation. An empty list,
     * or one without FINISH, calls the callback at once. Yes continues and No abandons the send.
     */
    private fun checkForSyncStackData(sendReportCallback:() -> Unit) {
        val syncStackData = syncStackLocalRepo.getList()
        if (syncStackData.any { it.operation == DMEnums.SyncStackOperations.FINISH }) {
            val dialog = DMYesNoDialog.newInstance(
                getString(R.string.res_warning), getString(R.string.res_state_delivery_has_sync_stack_question)
            )
            dialog.setPositiveButtonClick { _, _ ->
                sendReportCallback()
            }
            dialog.setNegativeButtonClick { _, _ -> }
            dialog.show(fragmentManager, "DialogCheckForSyncStackData")
        } else {
            sendReportCallback()
        }
    }

    /**
     * На всяк случай остановим корутины, если дестроится фрагмент
     */
    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        this.coroutineContext.cancel()
    }

    /**
     * `launch` returns straight away, so the lines after it run before the coroutine body. The
     * report result is handled later on the main thread.
     */
    fun sendReport() {
        try {
            if(!Settings.USE_DEMO_DB) {
                showWaitDialog()

                launch {
                    val result: Boolean = sendReportCoroutines()

                    // если найден запрет на использование, то отмена передачи отчета
                    if (mCurrentState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                        updateContent()
                        return@launch
                    }

                    // On success the screen is rebuilt from the now-trimmed local data. The
                    // close-session question appears only if the fiscal register type is neither
                    // EMULATOR nor ATOL_ONLINE.
                    if (result) {
                        // сообщим об удачной передачи отчета
                        Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_delivery_report_send_success))

                        updateContent()
                        // если используется эмулятор или АТОЛ Онлайн
                        if (Settings.KKM == DMEnums.TypeKKM.EMULATOR || Settings.KKM == DMEnums.TypeKKM.ATOL_ONLINE) return@launch

                        showCloseSessionQuestionDialog()
                    }
                }

                if(syncDialog != null) {
                    syncDialog?.cancel()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Вывод диалога ожидания выполнения задачи
     */
    private fun showWaitDialog() {
        try {
            if (syncDialog?.isShowing == true) return

            syncDialog = ProgressDialog(parentActivity)
            syncDialog?.setMessage(Utils.getResourcesString(R.string.res_state_sync_processing))
            syncDialog?.setCancelable(false)
            syncDialog?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Проверяем наличие незафиксированных взятых документов и предлагаем их зафиксировать
     */
    private fun checkForFixDocs(sendReportCallback: () -> Unit) {

        // The offer appears only when at least one taken document is unfixed and that count does
        // not exceed the taken total. For example, 5 taken with 2 unfixed asks; 0 unfixed, or a
        // zero report, goes straight to the callback. A null `report` throws here.
        if (report!!.deliveryQtyUnfixedTakenDocs > 0 &&
                report!!.deliveryQtyUnfixedTakenDocs <= report!!.deliveryQtyTakenDocs) {

            val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_state_delivery_fix_docs_question))
            // Yes fixes the documents inside a coroutine and then continues the send. fixDocs
            // rebuilds `report` before the callback runs, so the report that is sent counts the
            // newly fixed documents.
            dialog.setPositiveButtonClick { _, _ ->
                launch {
                    if (isCoroutineCanceled)
                        return@launch
                    fixDocs()
                    sendReportCallback()
                }
            }

            dialog.setNegativeButtonClick { _, _ -> sendReportCallback() }
            dialog.show(fragmentManager, "DialogCheckForFixDocs")
        } else {
            sendReportCallback()
        }
    }

    /**
     * Binding only: it reads the shared `report` field through the adapter and catches any error,
     * so a failed bind leaves the old values on screen.
     */
    override fun setContent() {
        try {
            // отчет
            report = report
            mReportPagerAdapter.setContent()
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Запуск корутины обновления данных
     */
    override fun updateContent() {
        // Runs on the main thread, builds on IO through buildReportCoroutine, then binds. A null
        // build result, meaning the build failed, leaves the previous report and its views
        // unchanged.
        launch {
            if (isCoroutineCanceled) return@launch

            report = buildReportCoroutine()
            if(report != null) {
                setContent()
            }
        }
    }

    /**
     * Построение отчета
     */
    private fun buildReport(): Report? {

        // запускаем диалог ожидания
        val waitDialog = DMWaitDialog.newInstanceSpinner(null, Utils.getResourcesString(R.string.res_state_delivery_report_building), Utils.getResourcesString(R.string.res_cancel))
        waitDialog.show(fragmentManager, "BuildReportDialog")

        try {
            // Every sum is requested for the current user's server ID, with -1 when no user is
            // logged in.
            val newReport = Report().apply {

                deliveryQtyTakenDocs = SQLQuery.getQtyTakenDeliveryDocs(null)
                // Unfixed taken documents are those whose IsFixed, IsUnloaded and IsCanceled flags
                // are all null or 0.
                deliveryQtyUnfixedTakenDocs = SQLQuery.getQtyTakenDeliveryDocs("AND IFNULL(IsFixed, 0) = 0 AND IFNULL(IsUnloaded, 0) = 0 AND IFNULL(IsCanceled, 0) = 0 ")
                deliveryQtyFinishedDocs = SQLQuery.getQtyFinishedDeliveryDocs(null)
                sumOfPrepayments = interactor.getSumPrepayments(Core.currentUser?.serverID ?: -1)

                deliverySumOnCard = interactor.getDeliveryPaymentSumOfCardPaymentsForReport(Core.currentUser?.serverID ?: -1)
                deliverySumOnCash = interactor.getDeliveryPaymentSumOfCashPaymentsForReport(Core.currentUser?.serverID ?: -1)
                deliveryRefundSumOnCard = interactor.getDeliveryRefundPaymentSumOfCardPaymentsForReport(Core.currentUser?.serverID ?: -1)
                deliveryRefundSumOnCash = interactor.getDeliveryRefundPaymentSumOfCashPaymentsForReport(Core.currentUser?.serverID ?: -1)

                // Created orders are counted with no filter. Finished orders are the subset whose
                // IsUnloaded flag is 1.
                orderQtyCreatedDocs = SQLQuery.getQtySellerOrders(null)
                orderQtyFinishedDocs = SQLQuery.getQtySellerOrders("AND IFNULL(IsUnloaded, 0) = 1 ")
                orderSumOnCard = interactor.getOrderPaymentSumOfCardPaymentsForReport(Core.currentUser?.serverID ?: -1)
                orderSumOnCash = interactor.getOrderPaymentSumOfCashPaymentsForReport(Core.currentUser?.serverID ?: -1)
                orderRefundSumOnCard = interactor.getOrderRefundPaymentSumOfCardPaymentsForReport(Core.currentUser?.serverID ?: -1)
                orderRefundSumOnCash = interactor.getOrderRefundPaymentSumOfCashPaymentsForReport(Core.currentUser?.serverID ?: -1)
            }

            waitDialog.dismiss()

            return newReport

        } catch(e: Exception) {
            e.printStackTrace()

            waitDialog.dismiss()

            return null
        }
    }

    /**
     * Корутина построения отчета
     */
    private suspend fun buildReportCoroutine(): Report? = withContext(Dispatchers.IO) {
        return@withContext buildReport()
    }

    /**
     * Фиксация всех взятых документов и пересчет отчета
     */
    suspend fun fixDocs(): Boolean {

        // запускаем диалог ожидания
        val waitDialog = DMWaitDialog.newInstanceSpinner(null, Utils.getResourcesString(R.string.res_state_delivery_report_doc_fixating), Utils.getResourcesString(R.string.res_cancel))
        waitDialog.show(fragmentManager, "BuildReportDialog")

        val result: Boolean = withContext(Dispatchers.IO) {

            try {

                interactor.setAllTakenFixed()

                // рассчитаем отчет заново
                report = buildReport()

                waitDialog.dismiss()

                return@withContext true

            } catch (e: Exception) {
                waitDialog.dismiss()
                e.printStackTrace()

                return@withContext false
            }
        }

        return result
    }

    /**
     * Корутина отправки отчета
     */
    private suspend fun sendReportCoroutines(): Boolean {

        // запускаем диалог ожидания
        val waitDialog = DMWaitDialog.newInstanceSpinner(null, Utils.getResourcesString(R.string.res_state_delivery_report_sending), Utils.getResourcesString(R.string.res_cancel))
        waitDialog.show(fragmentManager, "BuildReportDialog")

        val result: Boolean = withContext(Dispatchers.IO) {

            try {

                if(Settings.USE_DEMO_DB) return@withContext false

                // A device check that does not return OK only shows a toast. The send goes on in
                // every case.
                if (Core.isDeliveryIsActivated()) {
                    if (interactor.checkDeliveryDevice() != DMEnums.GUIDState.OK) {
                        Utils.showToastAsync(Utils.getResourcesString(R.string.res_error_delivery_was_deactivated))
                    }
                }

                if (Core.isSellerIsActivated()) {
                    if (interactor.checkSellerDevice() != DMEnums.GUIDState.OK) {
                        Utils.showToastAsync(Utils.getResourcesString(R.string.res_error_seller_was_deactivated))
                    }
                }

                // проверим, все ли данные доставки и заказов синхронизированы
                val qtyChanges = SQLQuery.getCountRowsInTable(
                        "SyncStack",
                        "WHERE " +
                                "TableName = '${SQLiteDB.TABLE_Deliveries}' OR " +
                                "TableName = '${SQLiteDB.TABLE_DeliveryDetails}' OR " +
                                "TableName = '${SQLiteDB.TABLE_DeliveryPayments}' OR " +
                                " TableName = '${SQLiteDB.TABLE_DeliveryRefunds}' OR " +
                                "TableName = '${SQLiteDB.TABLE_DeliveryRefundDetails}' OR " +
                                "TableName = '${SQLiteDB.TABLE_DeliveryRefundPayments}' OR" +
                                " TableName = '${SQLiteDB.TABLE_DeliveryTasks}' OR " +

                                "TableName = '${SQLiteDB.TABLE_Orders}' OR " +
                                "TableName = '${SQLiteDB.TABLE_OrderDetails}' OR " +
                                "TableName = '${SQLiteDB.TABLE_OrderPayments}' OR " +
                                "TableName = '${SQLiteDB.TABLE_OrderComplexDetails}' OR " +

                                "TableName = '${SQLiteDB.TABLE_OrderRefunds}' OR " +
                                "TableName = '${SQLiteDB.TABLE_OrderRefundDetails}' OR " +
                                "TableName = '${SQLiteDB.TABLE_OrderRefundPayments}'"
                )

                // With pending changes, synchronization runs first and blocks this IO thread until
                // it finishes, so the data gathered next reflects the synchronized state.
                if (qtyChanges > 0) {

                    waitDialog.updateDialogMessage("Синхронизация данных с сервером")

                    // выполним синхронизацию
                    runBlocking {
                        interactor.doServerSynchronization()
                    }
                }

                waitDialog.updateDialogMessage(Utils.getResourcesString(R.string.res_state_delivery_report_sending))

                // данные доставки
                val deliveryDataForReport = interactor.getDeliveryDataForReport()

                // данные возвратов доставки
                val deliveryRefundDataForReport = interactor.getDeliveryRefundDataForReport()

                // данные заданий доставки
                val deliveryTaskDataForReport = interactor.getDeliveryTaskDataForReport()

                // данные заказов продавца
                val orderDataForReport = interactor.getOrderDataForReport()
                // данные возвратов заказов продавца
                val orderRefundDataForReport = interactor.getOrderRefundDataForReport()

                // серверный ИД текущего пользователя
                val userServerId: Int = Core.currentUser?.serverID ?: -1

                // отправим отчет на сервер
                val sendResult = interactor.sendReport(
                    userServerId,
                    report!!,
                    deliveryDataForReport!!,
                    deliveryRefundDataForReport!!,
                    deliveryTaskDataForReport!!,

                    orderDataForReport!!,
                    orderRefundDataForReport!!
                )

                // Any result other than true counts as a failed send. Nothing is stored or deleted
                // in that case.
                if (sendResult != true) {
                    waitDialog.dismiss()

                    Utils.showError(Utils.getResourcesString(R.string.res_state_delivery_report_send_error))

                    return@withContext false
                }

                // записываем новый отчет в базу данных
                if(!interactor.insertReportInDb(report!!)) {
                    waitDialog.dismiss()

                    Utils.showError(Utils.getResourcesString(R.string.res_state_delivery_report_send_error))

                    return@withContext false
                }

                // удаляем переданные на сервер данные из хранилища телефона
                deliveryDataForReport
                        .forEach { deliveryID ->
                            interactor.deleteDeliveryByServerId(deliveryID)
                        }

                // Each list holds server IDs, and each kind of record is deleted through its own
                // interactor method. These deletions happen only after both the server send and
                // the local insert succeeded.
                deliveryRefundDataForReport
                        .forEach { deliveryRefundID ->
                            interactor.deleteDeliveryRefundByServerID(deliveryRefundID)
                        }

                deliveryTaskDataForReport
                        .forEach { deliveryTaskID ->
                            interactor.deleteDeliveryTaskByServerId(deliveryTaskID)
                        }

                orderDataForReport
                        .forEach { orderID ->
                            interactor.deleteOrderDbByServerId(orderID)
                        }

                // Order refunds are removed the same way as the lists above.
                orderRefundDataForReport.forEach { orderRefundID ->
                    interactor.orderRefundDeleteFromDBByServerID(orderRefundID)
                }

                // Удаляем записи синхронизации
                interactor.deleteSyncForCurrentUser()

                // обновляем настройки
                updateSettingsFromServer()

                // Stops the app's tracking service once a report has been sent successfully.
                App.getTrackService().stop()

                waitDialog.dismiss()

                return@withContext true

            } catch (e: Exception) {
                waitDialog.dismiss()
                e.printStackTrace()

                return@withContext false
            }
        }

        return result
    }

    /**
     * Обновление настроек с сервера
     */
    private suspend fun updateSettingsFromServer() {
        withContext(Dispatchers.IO) {

            // The use case is called with a null parameter.
            val result = getDeviceSettingsFromServerUseCase.run(null)

            if (result is Either.Right) {
                val settingsWereUpdated = result.b

                // сообщим о том, что настройки обновлены
                launch {
                    // The snackbar appears only when the server reports that settings were
                    // actually changed. A Right result with false stays silent.
                    if (settingsWereUpdated) {
                        Utils.showSnackbar(getString(R.string.settings_was_updated_from_server))
                    }
                }
            }

            if (result is Either.Left) {
                // The failure is turned into a readable message, logged with the WEBSERVICE
                // exception source, and then shown to the user from a child coroutine.
                val failure: Failure = result.a
                val failureMsg = FailureHandler.toMessage(context!!, failure)
                ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, failureMsg)

                // withContext waits for child coroutines, so this error display finishes before
                // updateSettingsFromServer returns.
                launch {
                    Utils.showError(failureMsg)
                }
            }
        }
    }

    /**
     * Спросим о необходимости закрытия смены для ККМ
     */
    private fun showCloseSessionQuestionDialog() {

        try {

            // The close-session question is skipped only when KKM is ATOL_UNIVERSAL, its settings
            // string is non-empty, and its JSON "Port" is "2", as the KKM screen hides Z there.
            // Every other case asks. A settings string that is not valid JSON throws and is
            // reported by the catch below.
            if (!(Settings.KKM != DMEnums.TypeKKM.ATOL_UNIVERSAL ||
                            Settings.KKM_UNIVERSAL_ATOL_SETTINGS == "" ||
                            JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") != "2")) {
                return
            }

            val questionDialog = DMYesNoDialog.newInstance(null, Utils.getResourcesString(R.string.res_kkm_question_close_session))
            questionDialog.setPositiveButtonClick { _, _ ->
                // выполняем печать Z отчета
                FiscalPrintService.printReport(1)


                // runBlocking holds the click-handling thread until synchronization completes.
                runBlocking {
                    // выполним синхронизацию
                    interactor.doServerSynchronization()
                }
            }

            questionDialog.setNegativeButtonClick { _, _ ->
            }
            // Shown through the activity's fragment manager rather than the fragment's own.
            questionDialog.show(parentActivity.supportFragmentManager, "CloseSessionQuestionDialog")

        } catch (e: Exception) {
            e.printStackTrace()
            // Any error while checking settings or showing the dialog is reported with the
            // exception's message.
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Page-адаптер для отображения страниц Агент и Продавец
     */
    inner class ReportPagerAdapter(mContext: Context) : PagerAdapter() {

        /**
         * Inflated without a parent, so each page is attached only when the pager asks for it in
         * instantiateItem.
         */
        private val rootViewDelivery: View = LayoutInflater.from(mContext).inflate(R.layout.common_fragment_report_delivery, null)
        private val rootViewSeller = LayoutInflater.from(mContext).inflate(R.layout.common_fragment_report_seller, null)

        // для страницы Агент
        private val tvDeliveryReportCountTakenDocs = rootViewDelivery.findViewById<TextView>(R.id.tvDeliveryReportCountTakenDocs)
        private val tvDeliveryReportCountFinishedDocs = rootViewDelivery.findViewById<TextView>(R.id.tvDeliveryReportCountFinishedDocs)
        private val tvDeliveryReportGettingCash = rootViewDelivery.findViewById<TextView>(R.id.tvDeliveryReportGettingCash)
        private val tvDeliveryReportGettingCard = rootViewDelivery.findViewById<TextView>(R.id.tvDeliveryReportGettingCard)
        private val tvDeliveryReportRefundCard = rootViewDelivery.findViewById<TextView>(R.id.tvDeliveryReportRefundCard)
        private val tvDeliveryReportRefundCash = rootViewDelivery.findViewById<TextView>(R.id.tvDeliveryReportRefundCash)
        private val btnDeliveryReportShowArts = rootViewDelivery.findViewById<Button>(R.id.btnDeliveryReportShowArts)

        // для страницы Продавец
        private val tvSellerReportCountCreatedDocs = rootViewSeller.findViewById<TextView>(R.id.tvSellerReportCountCreatedDocs)
        private val tvSellerReportCountFinishedDocs = rootViewSeller.findViewById<TextView>(R.id.tvSellerReportCountFinishedDocs)
        private val tvSellerReportGettingCash = rootViewSeller.findViewById<TextView>(R.id.tvSellerReportGettingCash)
        private val tvSellerReportGettingCard = rootViewSeller.findViewById<TextView>(R.id.tvSellerReportGettingCard)
        private val tvSellerReportRefundCard = rootViewSeller.findViewById<TextView>(R.id.tvSellerReportRefundCard)
        private val tvSellerReportRefundCash = rootViewSeller.findViewById<TextView>(R.id.tvSellerReportRefundCash)

        @Deprecated("Deprecated")
        override fun startUpdate(arg0: View?) {}

        @Deprecated("Deprecated")
        override fun finishUpdate(arg0: View?) {}

        @Suppress("DeprecatedCallableAddReplaceWith")
        @Deprecated("Deprecated")
        override fun instantiateItem(collection: View?, position: Int): Any {

            // Any position other than 0 maps to the seller page. With getCount at 2, that means
            // position 1.
            val rootView = if (position == 0) rootViewDelivery else rootViewSeller

            (collection as ViewPager).addView(rootView)

            // The page view itself is returned as the page key, which isViewFromObject later
            // compares against.
            return rootView
        }

        @Suppress("DeprecatedCallableAddReplaceWith")
        @Deprecated("Deprecated")
        override fun destroyItem(collection: View?, position: Int, view: Any) {
            (collection as ViewPager).removeView(view as View)
        }

        /**
         * Always two pages: delivery and seller.
         */
        override fun getCount(): Int = 2

        override fun isViewFromObject(view: View, obj: Any): Boolean {

            // True only for the view that instantiateItem returned for that page, since the key is
            // the view itself.
            return view == obj
        }

        override fun getPageTitle(position: Int): CharSequence {

            return if (position == 0) Utils.getResourcesString(R.string.app_name_delivery) else Utils.getResourcesString(R.string.app_name_seller_short)
        }

        /**
         * Returning null means the pager keeps no adapter state across recreation. The data comes
         * back from updateContent instead.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        /**
         * Отображаем данные отчета
         */
        fun setContent() {
            try {
                val localReport = report ?: return

                tvDeliveryReportCountTakenDocs.text = "${localReport.deliveryQtyTakenDocs}"
                tvDeliveryReportCountFinishedDocs.text = "${localReport.deliveryQtyFinishedDocs}"
                tvDeliveryReportGettingCash.text = "${Utils.formatDouble(localReport.deliverySumOnCash)} ${Utils.getResourcesString(R.string.res_rub)}"
                tvDeliveryReportGettingCard.text = "${Utils.formatDouble(localReport.deliverySumOnCard)} ${Utils.getResourcesString(R.string.res_rub)}"
                tvDeliveryReportRefundCash.text = "${Utils.formatDouble(localReport.deliveryRefundSumOnCash)} ${Utils.getResourcesString(R.string.res_rub)}"
                tvDeliveryReportRefundCard.text = "${Utils.formatDouble(localReport.deliveryRefundSumOnCard)} ${Utils.getResourcesString(R.string.res_rub)}"

                // The listener is set again on every bind, replacing the previous one. It opens
                // FragmentReportDeliveryDetails.
                btnDeliveryReportShowArts.setOnClickListener {
                    parentActivity.setFragment(FragmentReportDeliveryDetails(), null, parentActivity.TAG_FRAGMENT, true)
                }

                tvSellerReportCountCreatedDocs.text = "${localReport.orderQtyCreatedDocs}"
                tvSellerReportCountFinishedDocs.text = "${localReport.orderQtyFinishedDocs}"
                tvSellerReportGettingCash.text = "${Utils.formatDouble(localReport.orderSumOnCash)} ${Utils.getResourcesString(R.string.res_rub)}"
                tvSellerReportGettingCard.text = "${Utils.formatDouble(localReport.orderSumOnCard)} ${Utils.getResourcesString(R.string.res_rub)}"
                tvSellerReportRefundCash.text = "${Utils.formatDouble(localReport.orderRefundSumOnCash)} ${Utils.getResourcesString(R.string.res_rub)}"
                tvSellerReportRefundCard.text = "${Utils.formatDouble(localReport.orderRefundSumOnCard)} ${Utils.getResourcesString(R.string.res_rub)}"

            } catch(e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
